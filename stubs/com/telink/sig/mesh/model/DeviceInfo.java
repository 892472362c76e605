// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.DeviceInfo, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A mesh device as the app keeps it. Element addresses run on from meshAddress, one per element of
 * the composition data, in order.
 */
public class DeviceInfo implements Serializable {

    public int meshAddress;
    public String macAddress;
    public int elementCnt;
    public byte[] deviceKey;
    public NodeInfo nodeInfo;
    /** group addresses the device is subscribed to */
    public List<Integer> subList = new ArrayList<>();
    public DeviceBindState bindState = DeviceBindState.UNBIND;
    /** model ids bound to the app key by the last key bind */
    public List<Integer> boundModels;
    /** on/off per element address: 1 on, 0 off, -1 unknown */
    public OnOffMap eleOnOffMap = new OnOffMap();
    /** 0..100 */
    public int lum;
    /** 0..100 */
    public int temp;

    /** -1 offline/unknown, 0 off, 1 on */
    private int onOff = -1;
    private String deviceName;
    private byte[] firmwareVersion;
    private int nodeId;
    private PublishModel publishModel;

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte[] getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(byte[] firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public PublishModel getPublishModel() {
        return publishModel;
    }

    public void setPublishModel(PublishModel publishModel) {
        this.publishModel = publishModel;
    }

    /**
     * Addresses of the elements holding a generic on/off server, in element order. Each gets an
     * eleOnOffMap entry (-1 until a status is known), so reading the map for them never unboxes null.
     */
    public List<Integer> getOnOffEleAdrList() {
        List<Integer> list = new ArrayList<>();
        if (nodeInfo == null || nodeInfo.cpsData == null || nodeInfo.cpsData.elements == null) {
            return list;
        }
        List<NodeInfo.Element> elements = nodeInfo.cpsData.elements;
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).containModel(SigMeshModel.SIG_MD_G_ONOFF_S.modelId)) {
                int address = meshAddress + i;
                list.add(address);
                if (!eleOnOffMap.containsKey(address)) {
                    eleOnOffMap.put(address, -1);
                }
            }
        }
        return list;
    }

    /** Address of the first element holding the model, -1 when none does. */
    public int getTargetEleAdr(int modelId) {
        if (nodeInfo != null && nodeInfo.cpsData != null && nodeInfo.cpsData.elements != null) {
            List<NodeInfo.Element> elements = nodeInfo.cpsData.elements;
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).containModel(modelId)) {
                    return meshAddress + i;
                }
            }
        }
        return -1;
    }

    /** Nothing reads kept schedulers (the devices hold them), so none are kept here. */
    public void saveScheduler(Scheduler scheduler) {
    }

    /**
     * Element address to on/off byte. Callers store both byte and int values, so an int overload
     * stores the value as a byte.
     */
    public static class OnOffMap extends HashMap<Integer, Byte> {
        public Byte put(int address, int onOff) {
            return super.put(address, (byte) onOff);
        }
    }
}
