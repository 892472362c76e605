// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.NodeInfo, written from its callers.
package com.telink.sig.mesh.model;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A provisioned node: address, element count, device key and composition data.
 */
public class NodeInfo implements Serializable {

    /** length of the fixed head of {@link #toVCNodeInfo()} */
    public static final int VC_HEAD_LEN = 20;

    public int nodeAdr;
    public int elementCnt;
    public byte[] deviceKey;
    public CompositionData cpsData;
    public int cpsDataLen;
    public int rsv;

    /**
     * The node as the service stores it:
     * nodeAdr (2, little endian) | elementCnt (1) | rsv (1) | deviceKey (16, zeros when absent) |
     * composition data page 0 (see {@link CompositionData#from(byte[])}).
     */
    public byte[] toVCNodeInfo() {
        byte[] cps = cpsData == null ? new byte[0] : cpsData.toBytes();
        byte[] data = new byte[VC_HEAD_LEN + cps.length];
        data[0] = (byte) nodeAdr;
        data[1] = (byte) (nodeAdr >> 8);
        data[2] = (byte) elementCnt;
        data[3] = (byte) rsv;
        if (deviceKey != null) {
            System.arraycopy(deviceKey, 0, data, 4, Math.min(16, deviceKey.length));
        }
        System.arraycopy(cps, 0, data, VC_HEAD_LEN, cps.length);
        return data;
    }

    /**
     * Composition data page 0 (mesh profile 4.2.1.1), without the page number:
     * CID, PID, VID, CRPL, Features (2 bytes each, little endian), then per element
     * Loc (2) | NumS (1) | NumV (1) | SIG model ids (2 each) | vendor model ids (4 each: CID, model).
     */
    public static class CompositionData implements Serializable {
        public int cid;
        public int pid;
        public int vid;
        public int crpl;
        public int features;
        public List<Element> elements;

        public static CompositionData from(byte[] cps) {
            CompositionData data = new CompositionData();
            data.elements = new ArrayList<>();
            if (cps == null || cps.length < 10) {
                return data;
            }
            data.cid = u16(cps, 0);
            data.pid = u16(cps, 2);
            data.vid = u16(cps, 4);
            data.crpl = u16(cps, 6);
            data.features = u16(cps, 8);
            int pos = 10;
            int index = 0;
            while (pos + 4 <= cps.length) {
                Element element = new Element();
                element.index = index++;
                element.location = u16(cps, pos);
                element.sigNum = cps[pos + 2] & 0xFF;
                element.vendorNum = cps[pos + 3] & 0xFF;
                pos += 4;
                element.sigModels = new ArrayList<>();
                for (int i = 0; i < element.sigNum && pos + 2 <= cps.length; i++, pos += 2) {
                    element.sigModels.add(u16(cps, pos));
                }
                element.vendorModels = new ArrayList<>();
                for (int i = 0; i < element.vendorNum && pos + 4 <= cps.length; i++, pos += 4) {
                    element.vendorModels.add(u16(cps, pos) | (u16(cps, pos + 2) << 16));
                }
                data.elements.add(element);
            }
            return data;
        }

        public byte[] toBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            put16(out, cid);
            put16(out, pid);
            put16(out, vid);
            put16(out, crpl);
            put16(out, features);
            if (elements != null) {
                for (Element element : elements) {
                    List<Integer> sig = element.sigModels == null ? new ArrayList<Integer>() : element.sigModels;
                    List<Integer> vendor = element.vendorModels == null ? new ArrayList<Integer>() : element.vendorModels;
                    put16(out, element.location);
                    out.write(sig.size());
                    out.write(vendor.size());
                    for (int id : sig) {
                        put16(out, id);
                    }
                    for (int id : vendor) {
                        put16(out, id);
                        put16(out, id >>> 16);
                    }
                }
            }
            return out.toByteArray();
        }

        private static int u16(byte[] data, int pos) {
            return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
        }

        private static void put16(ByteArrayOutputStream out, int value) {
            out.write(value & 0xFF);
            out.write((value >> 8) & 0xFF);
        }
    }

    public static class Element implements Serializable {
        /** position in the composition data; element address = node address + index */
        public int index;
        public String name;
        public int location;
        /** ids the app's server gives the element and its node */
        public int elementId;
        public int nodeId;
        public int sigNum;
        public int vendorNum;
        public List<Integer> sigModels;
        public List<Integer> vendorModels;

        public boolean containModel(int modelId) {
            return (sigModels != null && sigModels.contains(modelId))
                    || (vendorModels != null && vendorModels.contains(modelId));
        }

        @Override
        public String toString() {
            return "Element{index=" + index + ", name=" + name + ", sigModels=" + sigModels
                    + ", vendorModels=" + vendorModels + "}";
        }
    }
}
