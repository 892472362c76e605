/*
 * Converts mesh network data between the app's JSON-backed beans (MeshHomeDetail, Node, Element,
 * Model) and the Telink SDK types (Mesh, DeviceInfo, NodeInfo), and loads and saves that JSON on
 * disk. createNode and createElements build a Node from a bound DeviceInfo. convertToLocalMesh and
 * toNodeInfo go the other way, parsing back the hex strings the first pair writes. loadMeshDetail
 * converts the stored detail and hands both forms to BaseApplication, the shared state other
 * methods read. findNextUnicastAddress picks a free unicast address, and saveJsonFile queues
 * writes on one background thread.
 */
package com.callatro.sig.mesh.util;

import android.text.TextUtils;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.mesh.AddressRange;
import com.callatro.sig.mesh.bean.mesh.AppKey;
import com.callatro.sig.mesh.bean.mesh.Element;
import com.callatro.sig.mesh.bean.mesh.Feature;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Model;
import com.callatro.sig.mesh.bean.mesh.NetKey;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.bean.mesh.Publish;
import com.callatro.sig.mesh.bean.mesh.Transmit;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.telink.sig.mesh.model.DeviceBindState;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.model.PublishModel;
import com.telink.sig.mesh.model.SigMeshModel;
import com.telink.sig.mesh.util.Arrays;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON数据转换成基础数据
 */

public class MeshConfigConverter {

    /**
     * Stored as a new Node's device key when the DeviceInfo has no device key.
     */
    private static String emptyDeviceKey = "";
    /**
     * One worker thread shared by every saveJsonFile call, so two queued writes never run at the
     * same time.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * 创建本地数据Node类
     */
    public static Node createNode(DeviceInfo deviceInfo, MeshHomeDetail meshHomeDetail, boolean isWhiteLight) {
        // Stays null, and null is returned, unless the device has node info, is in the BOUND state
        // and has a composition element list, so callers must check the result.
        Node node = null;
        if (deviceInfo.nodeInfo != null &&
                deviceInfo.bindState == DeviceBindState.BOUND &&
                deviceInfo.nodeInfo.cpsData.elements != null) {

            node = new Node();
            node.setMeshId(meshHomeDetail.getMeshId());
            node.setUUID(StringUtils.macToUuid(deviceInfo.macAddress));
            node.setMacAddress(deviceInfo.macAddress);
            node.setName(deviceInfo.getDeviceName());
            if (deviceInfo.deviceKey != null) {
                // The key bytes become one uppercase hex string with no separator, the form
                // convertToLocalMesh turns back into bytes with hexToBytes.
                node.setDeviceKey(Arrays.bytesToHexString(deviceInfo.deviceKey, "").toUpperCase());
            } else {
                node.setDeviceKey(emptyDeviceKey);
            }
            // Addresses and composition fields are stored as 4-digit uppercase hex; for example,
            // meshAddress 2 becomes "0002". convertToLocalMesh and toNodeInfo read them back with
            // radix 16.
            node.setUnicastAddress(String.format("%04X", deviceInfo.meshAddress));
            node.setBlacklisted(0);
            node.setSecureNetworkBeacon(0);
            node.setConfigComplete(1);

            node.setVid(String.format("%04X", deviceInfo.nodeInfo.cpsData.vid));
            node.setCid(String.format("%04X", deviceInfo.nodeInfo.cpsData.cid));
            node.setCrpl(String.format("%04X", deviceInfo.nodeInfo.cpsData.crpl));
            node.setPid(String.format("%04X", deviceInfo.nodeInfo.cpsData.pid));

            node.setDefaultTTL(0);
            if (deviceInfo.getFirmwareVersion() != null) {
                node.setNodeVersion(Arrays.bytesToHexString(deviceInfo.getFirmwareVersion(), "").toUpperCase());
                // The device type comes from the second firmware byte, so a non-null version needs
                // at least two bytes.
                node.setDeviceType(deviceInfo.getFirmwareVersion()[1]);
            } else {
                // With no firmware data, a fixed version string is stored and the device type is
                // not set.
                node.setNodeVersion("010101007787000000");
            }

            node.setIsPhone(0);
            int featureFlag = deviceInfo.nodeInfo.cpsData.features;
            // feature bit set -> 1, unset -> 2
            Feature feature = new Feature(
                    (featureFlag & 0x0001) == 0 ? 2 : 1,
                    (featureFlag & 0x0002) == 0 ? 2 : 1,
                    (featureFlag & 0x0004) == 0 ? 2 : 1,
                    (featureFlag & 0x0008) == 0 ? 2 : 1
            );
            // For example, features 0x0003 gives relay 1, proxy 1, friend 2 and low power 2, and
            // toNodeInfo turns those values back into 0x0003.
            node.setFeatures(feature);
            node.setRelayRetransmit(new Transmit(0, 0));
            node.setNetworkTransmit(new Transmit(0, 0));
            // The node gets the home's app key and net key. convertToLocalMesh later marks a node
            // BOUND only when its app key is non-null.
            node.setAppKeys(meshHomeDetail.getAppKeys());
            node.setNetKeys(meshHomeDetail.getNetKeys());
            node.setSchedulers(new ArrayList<>());
            // Elements are built last from the same DeviceInfo, so its subscription list and
            // publish model are placed on the matching models.
            node.setElements(createElements(deviceInfo, isWhiteLight));
        }
        return node;
    }

    /**
     * 创建本地数据Elements类列表
     */
    public static List<Element> createElements(DeviceInfo deviceInfo, boolean isWhiteLight) {
        // Reads nodeInfo.cpsData.elements without a null check, so callers must pass a device with
        // composition elements, as createNode ensures before calling.
        List<NodeInfo.Element> elements = deviceInfo.nodeInfo.cpsData.elements;
        List<Element> elementList = new ArrayList<>();
        // The device holds a single publish model. It is attached to each SIG model whose id
        // equals its model id, in whichever element that model appears.
        PublishModel publishModel = deviceInfo.getPublishModel();
        for (int i = 0; i < elements.size(); i++) {
            NodeInfo.Element cpsElement = elements.get(i);
            Element element = new Element();
            // isWhiteLight: index follows the position in the element list
            if (!isWhiteLight) {
                // Otherwise the index comes from the composition data. convertToLocalMesh adds
                // this index to the node's unicast address to get the element address for publish
                // settings.
                element.setIndex(cpsElement.index);
            } else {
                element.setIndex(i);
            }
            // Location is written as 4-digit hex and toNodeInfo parses it back, using 0 when it is
            // empty.
            element.setLocation(String.format("%04X", cpsElement.location));
            element.setName(cpsElement.name);
            element.setElementId(cpsElement.elementId);
            element.setNodeId(cpsElement.nodeId);
            List<Model> models = new ArrayList<>();
            //sig models
            if (cpsElement.sigNum != 0 && cpsElement.sigModels != null) {
                for (Integer sigModelInt : cpsElement.sigModels) {
                    Model model = new Model();
                    // SIG model ids use 4 hex digits and vendor ids use 8; for example, 0x1000
                    // becomes "1000" and vendor 0x00010211 becomes "00010211". toNodeInfo sorts
                    // ids back into SIG and vendor lists by whether the string is longer than 4
                    // characters, and the zero padding keeps that split.
                    model.setModelId(String.format("%04X", sigModelInt));

                    // Each model gets a bind list holding the single value 0.
                    List<Integer> bindList = new ArrayList<>();
                    bindList.add(0);
                    model.setBind(bindList);

                    List<String> subList = new ArrayList<>();
                    // Only models in SigMeshModel's default subscription set get a subscribe list,
                    // and each one receives the device's whole subscription list. Other models get
                    // none here, so convertToLocalMesh collects the device's addresses from the
                    // default-set models only.
                    if (isInDefaultSubList(sigModelInt)) {
                        // deviceInfo.subList is iterated without a null check, so it must be
                        // non-null whenever a default-set model is present.
                        for (Integer subAddress : deviceInfo.subList) {
                            subList.add(String.format("%04X", subAddress));
                        }
                        model.setSubscribe(subList);
                    }

                    if (publishModel != null && publishModel.modelId == sigModelInt) {
                        Publish publish = new Publish();
                        publish.setAddress(String.format("%04X", publishModel.address));
                        publish.setIndex(0);
                        publish.setTtl(publishModel.ttl);
                        publish.setPeriod(publishModel.period);
                        publish.setCredentials(publishModel.credential);
                        // Transmit count and interval are kept as separate fields here, and
                        // convertToLocalMesh packs them back into one value.
                        publish.setRetransmit(new Transmit(publishModel.getTransmitCount(), publishModel.getTransmitInterval()));
                        model.setPublish(publish);
                    }

                    models.add(model);
                }
            }

            //vendor models
            if (cpsElement.vendorNum != 0 && cpsElement.vendorModels != null) {
                for (Integer vendorModelInt : cpsElement.vendorModels) {
                    Model model = new Model();
                    // Vendor models get a bind entry but no subscription or publish data.
                    model.setModelId(String.format("%08X", vendorModelInt));

                    List<Integer> bindList = new ArrayList<>();
                    bindList.add(0);
                    model.setBind(bindList);
                    models.add(model);
                }
            }
            element.setModels(models);
            elementList.add(element);
        }
        return elementList;
    }

    /**
     * Linear search of the SDK's default subscription models that stops at the first matching id.
     */
    private static boolean isInDefaultSubList(int modelId) {
        boolean contain = false;
        SigMeshModel[] modelArr = SigMeshModel.getDefaultSubList();
        for (SigMeshModel model : modelArr) {
            if (model.modelId == modelId) {
                contain = true;
                break;
            }
        }
        return contain;
    }
    /**
     * MeshHomeDetail转换成本地Mesh数据
     */
    public static Mesh convertToLocalMesh(MeshHomeDetail meshHomeDetail) {
        Mesh mesh = new Mesh();
        NetKey netKey = meshHomeDetail.getNetKeys();
        // Keys are hex strings in the detail and become raw bytes for the SDK.
        mesh.networkKey = Arrays.hexToBytes(netKey.getKey());    //网络Key
        mesh.netKeyIndex = netKey.getIndex();
        AppKey appKey = meshHomeDetail.getAppKeys();
        mesh.appKey = Arrays.hexToBytes(appKey.getKey());              //应用Key
        mesh.appKeyIndex = appKey.getIndex();
        mesh.localAddress = meshHomeDetail.getLocalAddress();
        com.d.logger.Logger.debug("--convertJsonToLocalMesh--mesh.localAddress:" + mesh.localAddress);
        mesh.ivIndex = meshHomeDetail.getIvIndex(); //Iv Index
        mesh.groups = new ArrayList<com.telink.sig.mesh.model.Group>();

        if (!ListUtils.isEmpty(meshHomeDetail.getGroups())) {
            for (com.callatro.sig.mesh.bean.mesh.Group group : meshHomeDetail.getGroups()) {
                com.telink.sig.mesh.model.Group meshGroup = new com.telink.sig.mesh.model.Group();
                meshGroup.name = group.getName();
                // Group addresses are stored as hex; for example, "C001" gives 49153. A null or
                // non-hex address makes Integer.valueOf throw NumberFormatException, which ends
                // the whole conversion.
                meshGroup.address = Integer.valueOf(group.getAddress(), 16);
                mesh.groups.add(meshGroup);
            }
        }

        mesh.devices = new ArrayList<DeviceInfo>();
        if (!ListUtils.isEmpty(meshHomeDetail.getNodes())) {
            for (Node node : meshHomeDetail.getNodes()) {
                // Nodes flagged as the phone are left out of the device list, and
                // toVcNodeInfoArray skips them the same way.
                if (node.getIsPhone() == 1) {
                    continue;
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.meshAddress = Integer.valueOf(node.getUnicastAddress(), 16);
                deviceInfo.macAddress = node.getMacAddress();
                // Counts the node's element entries, or 0 when it has none.
                deviceInfo.elementCnt = ListUtils.isEmpty(node.getElements()) ? 0 : node.getElements().size();
                deviceInfo.deviceKey = Arrays.hexToBytes(node.getDeviceKey());
                if (node.getNodeVersion() != null) {
                    deviceInfo.setFirmwareVersion(Arrays.hexToBytes(node.getNodeVersion()));
                }
                deviceInfo.setDeviceName(node.getName());
                deviceInfo.setNodeId(node.getNodeId());
                //获取订阅地址
                List<Integer> subListInt = new ArrayList<>(); //订阅地址
                if (!ListUtils.isEmpty(node.getElements())) {
                    for (Element element : node.getElements()) {
                        if (!ListUtils.isEmpty(element.getModels())) {
                            for (Model model : element.getModels()) {
                                if (!ListUtils.isEmpty(model.getSubscribe())) {
                                    for (String subAddressStr : model.getSubscribe()) {
                                        // Addresses are gathered from every model of every element
                                        // and kept once each, in first-seen order. For example,
                                        // "C001" on two models yields a single 0xC001 entry.
                                        int subAddress = Integer.valueOf(subAddressStr, 16);
                                        if (!subListInt.contains(subAddress)) {
                                            subListInt.add(subAddress);   //将一个设备的所有订阅地址保存至subList
                                        }
                                    }
                                }
                                if (model.getPublish() != null) {
                                    Publish publish = model.getPublish();
                                    // A publish with address 0 or period 0 is skipped and does not
                                    // set the device's publish model.
                                    if (Integer.valueOf(publish.getAddress(), 16) == 0 || publish.getPeriod() == 0) {
                                        continue;
                                    }
                                    int offset = element.getIndex(); //元素地址 = 节点地址 + index
                                    // For example, node "0010" with element index 1 gives the
                                    // publish element address 0x11.
                                    int publishAddress = Integer.valueOf(node.getUnicastAddress(), 16) + offset;
                                    int publishPeriod = publish.getPeriod();
                                    int publishTtl = publish.getTtl();
                                    int publishCredential = publish.getCredentials();
                                    // The count sits in the low three bits and the interval above
                                    // them. For example, count 2 and interval 4 give 2 | (4 << 3)
                                    // = 34.
                                    int publishRetransmit = publish.getRetransmit().getCount() | (publish.getRetransmit().getInterval() << 3);
                                    PublishModel publishModel = new PublishModel(
                                            publishAddress,
                                            Integer.valueOf(model.getModelId(), 16),
                                            Integer.valueOf(publish.getAddress(), 16),
                                            publishPeriod, publishTtl,
                                            publishCredential,
                                            publishRetransmit);
                                    // Each qualifying model overwrites the previous one, so when
                                    // several models publish, the last one in element and model
                                    // order is kept.
                                    deviceInfo.setPublishModel(publishModel);
                                }
                            }
                        }
                    }
                }
                deviceInfo.subList = subListInt;
                // The bind state depends only on whether the node has app keys, and the
                // composition data is rebuilt from the node's stored strings.
                deviceInfo.bindState = node.getAppKeys() == null ? DeviceBindState.UNBIND : DeviceBindState.BOUND;

                deviceInfo.nodeInfo = toNodeInfo(node);
                mesh.devices.add(deviceInfo);
            }
        }
        return mesh;
    }


    /**
     * 本地数据转换成设备数据
     */
    public static NodeInfo toNodeInfo(Node node) {
        NodeInfo nodeInfo = new NodeInfo();
        // Fields are parsed with radix 16. Empty or null cid, pid, vid, crpl and location become
        // 0, but the unicast address and model ids must be valid hex or Integer.valueOf throws.
        nodeInfo.nodeAdr = Integer.valueOf(node.getUnicastAddress(), 16);
        nodeInfo.elementCnt = ListUtils.isEmpty(node.getElements()) ? 0 : node.getElements().size();
        nodeInfo.rsv = 0xFF;
        // An empty or missing device key becomes null rather than an empty array.
        nodeInfo.deviceKey = TextUtils.isEmpty(node.getDeviceKey()) ? null : Arrays.hexToBytes(node.getDeviceKey());

        //初始化CompositionData
        nodeInfo.cpsData = new NodeInfo.CompositionData();
        nodeInfo.cpsData.cid = TextUtils.isEmpty(node.getCid()) ? 0 : Integer.valueOf(node.getCid(), 16);
        nodeInfo.cpsData.pid = TextUtils.isEmpty(node.getPid()) ? 0 : Integer.valueOf(node.getPid(), 16);
        nodeInfo.cpsData.vid = TextUtils.isEmpty(node.getVid()) ? 0 : Integer.valueOf(node.getVid(), 16);
        nodeInfo.cpsData.crpl = TextUtils.isEmpty(node.getCrpl()) ? 0 : Integer.valueOf(node.getCrpl(), 16);
        int relayBit = 0, proxyBit = 0, friendBit = 0, lowPowerBit = 0;
        if (node.getFeatures() != null) {
            // Any stored value other than 2, including 0, sets the feature bit. For example, relay
            // 1, proxy 1, friend 2 and low power 2 give 0x0003.
            relayBit = node.getFeatures().getRelay() != 2 ? 0x0001 : 0;
            proxyBit = node.getFeatures().getProxy() != 2 ? 0x0002 : 0;
            friendBit = node.getFeatures().getFriend() != 2 ? 0x0004 : 0;
            lowPowerBit = node.getFeatures().getLowPower() != 2 ? 0x0008 : 0;
        }
        nodeInfo.cpsData.features = relayBit | proxyBit | friendBit | lowPowerBit;
        // The size only sets the initial capacity; the list starts empty and gets one entry per
        // element below.
        nodeInfo.cpsData.elements = new ArrayList<>(nodeInfo.elementCnt);

        if (!ListUtils.isEmpty(node.getElements())) {
            for (Element element : node.getElements()) {
                NodeInfo.Element cpsElement = new NodeInfo.Element();
                cpsElement.sigModels = new ArrayList<>();
                cpsElement.vendorModels = new ArrayList<>();
                cpsElement.elementId = element.getElementId();
                cpsElement.nodeId = element.getNodeId();
                cpsElement.index = element.getIndex();
                cpsElement.name = element.getName();
                if (!ListUtils.isEmpty(element.getModels())) {
                    for (Model model : element.getModels()) {
                        // Models with no id are dropped. The rest are split by the length of the
                        // id string, matching the 4- and 8-digit formats createElements writes.
                        if (TextUtils.isEmpty(model.getModelId())) continue;
                        int modelId = Integer.valueOf(model.getModelId(), 16);
                        if (model.getModelId().length() > 4) {
                            cpsElement.vendorModels.add(modelId);
                        } else {
                            cpsElement.sigModels.add(modelId);
                        }

                    }
                    // Counts come from the lists after filtering, so dropped models are not
                    // counted.
                    cpsElement.sigNum = cpsElement.sigModels.size();
                    cpsElement.vendorNum = cpsElement.vendorModels.size();
                } else {
                    cpsElement.sigNum = 0;
                    cpsElement.vendorNum = 0;
                }
                cpsElement.location = TextUtils.isEmpty(element.getLocation()) ? 0 : Integer.valueOf(element.getLocation(), 16);
                nodeInfo.cpsData.elements.add(cpsElement);
            }
        }
        return nodeInfo;
    }

    /**
     * MeshHomeDetail to byte[][] NodeInfo
     */
    public static byte[][] toVcNodeInfoArray(MeshHomeDetail meshHomeDetail) {
        List<byte[]> vcNodInfoList = new ArrayList<>();
        if (meshHomeDetail != null) {
            if (!ListUtils.isEmpty(meshHomeDetail.getNodes())) {
                for (Node node : meshHomeDetail.getNodes()) {
                    if (node.getIsPhone() == 1) {
                        continue;
                    }
                    // Each node is converted by toNodeInfo and then serialised with the SDK's
                    // toVCNodeInfo.
                    vcNodInfoList.add(toNodeInfo(node).toVCNodeInfo());
                }
            }
        }
        // Returns null, not an empty array, when the detail is null or has no non-phone nodes, so
        // callers must null-check.
        return vcNodInfoList.size() == 0 ? null : vcNodInfoList.toArray(new byte[0][]);
    }

    /**
     * 分配未使用的Mesh地址
     */
    public static int findNextUnicastAddress(MeshHomeDetail meshHomeDetail) {
        // -1 means no address was found: the detail or its provisioners are null, or the range is
        // full.
        int address = -1;
        if (meshHomeDetail != null && meshHomeDetail.getProvisioners() != null) {
            address = computeNextAddress(meshHomeDetail.getProvisioners().getAllocatedUnicastRange(), meshHomeDetail);
        }
        return address;
    }

    /**
     * 计算未使用的Mesh地址
     */
    private static int computeNextAddress(AddressRange range, MeshHomeDetail meshHomeDetail) {
        // Scans the nodes inside the low–high range, tracks the highest address used by any of
        // their elements and returns the next one. For example, with range 0001–7FFF, a node at
        // 0002 with 3 elements (last at 0004) and a node at 0005 with 1 element give 0006.
        int nextAddress = -1;
        int minAddress = Integer.valueOf(range.getLowAddress(), 16);
        int maxAddress = Integer.valueOf(range.getHighAddress(), 16);

        // With no nodes, the range's low address is returned.
        if (ListUtils.isEmpty(meshHomeDetail.getNodes())) {
            nextAddress = minAddress;
        } else {
            int lastAddress = -1;
            for (Node node : meshHomeDetail.getNodes()) {
                int currentAddress = Integer.valueOf(node.getUnicastAddress(), 16);
                // Nodes below the low address, or at or above the high address, are ignored.
                if (currentAddress >= minAddress && currentAddress < maxAddress) {
                    if (!ListUtils.isEmpty(node.getElements())) {
                        // A node at unicast U with n elements uses addresses U to U+n-1.
                        currentAddress += node.getElements().size() - 1;  //节点最后一个元素的地址
                    }
                    if (lastAddress < currentAddress) {
                        lastAddress = currentAddress;
                    }
                    // Once the highest used element address reaches the high address, -1 is
                    // returned at once.
                    if (lastAddress >= maxAddress) {
                        return nextAddress;
                    }
                }
            }
            // -1 here means no node fell inside the range, so the low address is used.
            if (lastAddress == -1) {
                nextAddress = minAddress;
            } else {
                nextAddress = lastAddress + 1;
            }
        }
        return nextAddress;
    }

    public static void setElementName(int index, String eleName) {
        // Renames, in place, every element of the current device whose index equals the given one.
        // The change is made on the DeviceInfo held by BaseApplication, so a current device must
        // be set.
        ElinkDeviceInfo deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
        List<NodeInfo.Element> elements = deviceInfo.getDeviceInfo().nodeInfo.cpsData.elements;

        int size = elements.size();
        for (int i = 0; i < size; i++) {
            NodeInfo.Element element = elements.get(i);
            if (element.index == index) {
                element.name = eleName;
            }
        }
        com.d.logger.Logger.debug("setElementName ==> " + BaseApplication.getInstance().getCurElinkDeviceInfo().getDeviceInfo().nodeInfo.cpsData.elements.toString());
    }


    public static void loadMeshDetail() {
        // Same "json_file" folder that saveJsonFile writes to, so saveJsonFile("meshDetail", ...)
        // produces the file read here.
        final File meshDetailFile = FileUtil.getFile("json_file", "meshDetail", BaseApplication.context());
        try {
            //Load mesh detail persistence file
            String data = FileUtil.readString(meshDetailFile);
            // the mesh detail holds network, app and device keys, so only its length is logged
            com.d.logger.Logger.debug("--data length:" + (data != null ? data.length() : 0));
            MeshHomeDetail meshHomeDetail = CommandMessages.parseMeshHomeDetail(data);
            // Stores the detail in BaseApplication before setting up the mesh built from it. A
            // null parse result or an IOException leaves the current state unchanged.
            if (meshHomeDetail != null) {
                Mesh mesh = MeshConfigConverter.convertToLocalMesh(meshHomeDetail);
                BaseApplication.getInstance().setMeshHomeDetail(meshHomeDetail);
                BaseApplication.getInstance().setupMesh(mesh);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadMeshHomes() {
        final File meshHomesFile = FileUtil.getFile("json_file", "meshHomes", BaseApplication.context());
        try {
            //Load mesh homes persistence file
            String data = FileUtil.readString(meshHomesFile);
            com.d.logger.Logger.debug("--data:" + data);
            List<MeshHomeEntity> meshHomes = CommandMessages.parseMeshHomeList(data);
            // The shared home list is cleared and refilled only when the file parses to a
            // non-empty list, so an empty or unreadable file keeps the homes already in memory.
            // The list object itself stays the same.
            if (!ListUtils.isEmpty(meshHomes)) {
                BaseApplication.getInstance().getMeshHomes().clear();
                BaseApplication.getInstance().getMeshHomes().addAll(meshHomes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call returns before the write ends; the writes run one at a time on one background
     * thread, in call order, so a later save of the same file is never overwritten by an earlier one.
     */
    public static void saveJsonFile(String fileName, String data) {
        SAVE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The file is resolved inside the task on the worker thread. An IOException is
                // printed, and that call's write is dropped without any error reaching the caller.
                final File jsonFile = FileUtil.getFile("json_file", fileName, BaseApplication.context());
                try {
                    FileUtil.writeString(jsonFile, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
