// Stand-in for the Bluetooth SIG-mesh devices behind the Telink SDK's MeshService: a plain in-process simulation (not an SDK class).
package com.telink.sig.mesh.light;

import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.util.MeshUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * The simulated devices. MeshService sends them access messages (destination, opcode, params as
 * packed on air) and they answer with status messages computed from the message and their state;
 * link-level steps (scan, provisioning, composition data read, node reset) are methods here.
 * No Bluetooth is used. State is static (the devices outlive the service) and is changed on the
 * main thread.
 *
 * Devices:
 * - Unprovisioned devices are kept in a list, in the order added. By default it holds one
 *   3-key panel switch, MAC {@link #DEFAULT_DEVICE_MAC}, so the app's "add device" flow finds one
 *   when run by hand. A test adds more with {@link #addUnprovisionedDevice(String, int)} and
 *   restores the default with {@link #reset()} (call it before each test).
 * - A panel switch has 3 elements, each with Generic OnOff server (0x1000) and Scheduler server
 *   and setup server (0x1206, 0x1207); element 0 also has Configuration and Health server
 *   (0x0000, 0x0002) and Time server and setup server (0x1200, 0x1201).
 *   Composition data: CID 0x0211, PID 0x0100 + key count, VID 0x0001, CRPL 0x0064, features
 *   relay+proxy+friend (the app's bean.mesh.PrivateDevice knows these, so key bind is "fast").
 *   Firmware version: 01 02 03 05 00 00 KK 00 00 (KK = key count, read by the app at byte 6).
 *   Scan record: flags, 16-bit UUID list (0x1827) and provisioning service data
 *   = device UUID (16: CID, PID little endian, the 6 MAC bytes, zeros) | OOB info (2, zero).
 * - Provisioning moves a device to the node list with the address from the provisioning data and
 *   a new device key. Kick-out (node reset) moves a node back to the unprovisioned list.
 * - MeshService.reattachNodes(byte[][]) (NodeInfo.toVCNodeInfo layout) makes those nodes the
 *   current network: a node already known with the same address and device key keeps its MAC and
 *   state, any other becomes a new node with unknown MAC and firmware version. Known nodes not in
 *   the list are kept but answer nothing until attached again.
 * - A proxy MAC is reachable when the network has a node and the MAC is that of a current node, or
 *   of no device the simulation knows (nodes from reattachNodes carry no MAC).
 * - Each element keeps: on/off (0 at start), subscribed group addresses and scheduler register
 *   entries (index to 10-byte entry).
 * - An OTA image (MeshService.startOta) gives a node with a known MAC the image's version (see
 *   {@link #flash(String, byte[])}); the node then restarts.
 *
 * Its test hooks are named in the README.
 */
public final class MeshSimulation {

    public static final String DEFAULT_DEVICE_MAC = "A4:C1:38:00:00:01";

    static final int MODEL_CFG_SERVER = 0x0000;
    static final int MODEL_ONOFF_SERVER = 0x1000;
    static final int MODEL_TIME_SERVER = 0x1200;
    static final int MODEL_SCHEDULER_SERVER = 0x1206;
    private static final int[] PRIMARY_ELEMENT_MODELS = {MODEL_CFG_SERVER, 0x0002, MODEL_ONOFF_SERVER, MODEL_TIME_SERVER, 0x1201, MODEL_SCHEDULER_SERVER, 0x1207};
    private static final int[] KEY_ELEMENT_MODELS = {MODEL_ONOFF_SERVER, MODEL_SCHEDULER_SERVER, 0x1207};

    private static final int STATUS_SUCCESS = 0x00;
    private static final int STATUS_INVALID_ADDRESS = 0x01;
    private static final int STATUS_INVALID_MODEL = 0x02;
    private static final int ENTRY_LEN = 10;

    private static final List<Device> unprovisioned = new ArrayList<>();
    private static final List<Device> nodes = new ArrayList<>();
    /** MAC to the step that fails once: false provisioning, true key bind */
    private static final java.util.Map<String, Boolean> failOnce = new java.util.HashMap<>();

    static {
        reset();
    }

    /** A simulated device; address is 0 while unprovisioned. */
    static final class Device {
        String mac;
        byte[] cps;
        byte[] firmware;
        int address;
        byte[] deviceKey;
        boolean attached;
        List<NodeInfo.Element> elements;
        byte[] onOff;
        List<Set<Integer>> subs;
        List<TreeMap<Integer, byte[]>> schedules;

        Device(String mac, byte[] cps, byte[] firmware) {
            this.mac = mac;
            this.cps = cps;
            this.firmware = firmware;
            this.elements = NodeInfo.CompositionData.from(cps).elements;
            clearState();
        }

        void clearState() {
            int count = elements.size();
            onOff = new byte[count];
            subs = new ArrayList<>();
            schedules = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                subs.add(new HashSet<Integer>());
                schedules.add(new TreeMap<Integer, byte[]>());
            }
        }

        int elementCount() {
            return elements.size();
        }

        boolean has(int element, int modelId) {
            return elements.get(element).containModel(modelId);
        }

        /** flags | 16-bit UUID list | provisioning service data */
        byte[] scanRecord() {
            byte[] record = new byte[3 + 4 + 22];
            record[0] = 0x02;
            record[1] = 0x01;
            record[2] = 0x06;
            record[3] = 0x03;
            record[4] = 0x03;
            record[5] = 0x27;
            record[6] = 0x18;
            record[7] = 0x15;
            record[8] = 0x16;
            record[9] = 0x27;
            record[10] = 0x18;
            System.arraycopy(cps, 0, record, 11, 4);
            byte[] macBytes = com.telink.sig.mesh.util.Arrays.hexToBytes(mac.replace(":", ""));
            System.arraycopy(macBytes, 0, record, 15, Math.min(6, macBytes.length));
            return record;
        }
    }

    /** A status message from a device. */
    static final class Reply {
        final int src;
        final int opcode;
        final byte[] params;

        Reply(int src, Opcode opcode, byte[] params) {
            this.src = src;
            this.opcode = opcode.getValue();
            this.params = params;
        }
    }

    // ---------------------------------------------------------------- test hooks

    /** Back to the start: no nodes, one unprovisioned panel switch ({@link #DEFAULT_DEVICE_MAC}). */
    public static void reset() {
        unprovisioned.clear();
        nodes.clear();
        failOnce.clear();
        addUnprovisionedDevice(DEFAULT_DEVICE_MAC, 3);
    }

    /**
     * The device with that MAC drops out of reach once: during its next provisioning (keyBind
     * false) or its next key bind (keyBind true), which then fails.
     */
    public static void failOnce(String mac, boolean keyBind) {
        failOnce.put(mac.toUpperCase(Locale.US), keyBind);
    }

    /** The user resets the node with that MAC on the device itself: it advertises again. */
    public static void factoryReset(String mac) {
        Device node = find(nodes, mac);
        if (node != null) {
            resetNode(node.address, mac);
        }
    }

    /**
     * Adds an unprovisioned 3-element panel switch with keyCount (1..3) keys. The MAC is
     * "AA:BB:CC:DD:EE:FF" (upper-cased here).
     */
    public static void addUnprovisionedDevice(String mac, int keyCount) {
        byte[] firmware = {0x01, 0x02, 0x03, 0x05, 0x00, 0x00, (byte) keyCount, 0x00, 0x00};
        unprovisioned.add(new Device(mac.toUpperCase(Locale.US), panelSwitchCps(keyCount), firmware));
    }

    /** On/off of the element at that address in the current network, -1 when there is none. */
    public static int getOnOff(int elementAddress) {
        Device node = nodeHolding(elementAddress);
        return node == null ? -1 : node.onOff[elementAddress - node.address];
    }

    /** Group addresses the element subscribes to, ascending; empty when there is no such element. */
    public static List<Integer> getSubscriptions(int elementAddress) {
        Device node = nodeHolding(elementAddress);
        List<Integer> list = new ArrayList<>();
        if (node != null) {
            list.addAll(node.subs.get(elementAddress - node.address));
            java.util.Collections.sort(list);
        }
        return list;
    }

    /** Bit i set when the element holds scheduler entry i; 0 when there is no such element. */
    public static int getSchedulerBits(int elementAddress) {
        Device node = nodeHolding(elementAddress);
        return node == null ? 0 : schedulerBits(node.schedules.get(elementAddress - node.address));
    }

    // ---------------------------------------------------------------- link level, for MeshService

    /** Unprovisioned devices advertising now, minus the excluded MACs. */
    static List<Device> scan(String[] excludeMacs) {
        List<Device> found = new ArrayList<>();
        for (Device device : unprovisioned) {
            if (excludeMacs == null || !Arrays.asList(excludeMacs).contains(device.mac)) {
                found.add(device);
            }
        }
        return found;
    }

    /** Provisions the device with that MAC at the address in the data; null when it is not there. */
    static Device provision(String mac, byte[] provisionData) {
        Device device = find(unprovisioned, mac);
        if (device == null || provisionData == null || provisionData.length < ProvisionDataGenerator.DATA_LEN
                || failOnce.remove(device.mac, Boolean.FALSE)) {
            return null;
        }
        unprovisioned.remove(device);
        device.address = ProvisionDataGenerator.getUnicastAddress(provisionData);
        device.deviceKey = MeshUtils.generateRandom(16);
        device.attached = true;
        device.clearState();
        nodes.add(device);
        return device;
    }

    /**
     * OTA image written to the node with that MAC. The image starts with its version as text
     * "a.b.c.d" (as the server stand-in's firmware files do): the firmware version bytes 0, 2 and 3
     * become a, c and d; byte 1 (the device type) and the rest stay. False when no current node has
     * that MAC or the image carries no such version.
     */
    static boolean flash(String mac, byte[] image) {
        Device node = nodeByMac(mac);
        String[] v = new String(image, 0, Math.min(16, image.length), java.nio.charset.StandardCharsets.US_ASCII).split("[^0-9.]", 2)[0].split("\\.");
        if (node == null || node.firmware == null || v.length != 4 || v[0].isEmpty() || v[2].isEmpty() || v[3].isEmpty()) {
            return false;
        }
        node.firmware[0] = (byte) Integer.parseInt(v[0]);
        node.firmware[2] = (byte) Integer.parseInt(v[2]);
        node.firmware[3] = (byte) Integer.parseInt(v[3]);
        return true;
    }

    /** Node reset: the node leaves the network and, when its MAC is known, advertises again. */
    static boolean resetNode(int address, String mac) {
        Device node = nodeAt(address);
        if (node == null) {
            return false;
        }
        nodes.remove(node);
        if (node.mac == null) {
            node.mac = mac;
        }
        if (node.mac != null) {
            node.address = 0;
            node.deviceKey = null;
            node.attached = false;
            node.clearState();
            unprovisioned.add(node);
        }
        return true;
    }

    /** The current node whose primary address this is. */
    static Device nodeAt(int address) {
        for (Device node : nodes) {
            if (node.attached && node.address == address) {
                return node;
            }
        }
        return null;
    }

    static Device nodeByMac(String mac) {
        for (Device node : nodes) {
            if (node.attached && node.mac != null && node.mac.equalsIgnoreCase(mac)) {
                return node;
            }
        }
        return null;
    }

    static boolean hasNodes() {
        for (Device node : nodes) {
            if (node.attached) {
                return true;
            }
        }
        return false;
    }

    static boolean reachable(String mac) {
        if (mac == null || !hasNodes()) {
            return false;
        }
        return nodeByMac(mac) != null || (find(nodes, mac) == null && find(unprovisioned, mac) == null);
    }

    /** Makes these nodes (NodeInfo.toVCNodeInfo layout) the current network. */
    static void attach(byte[][] vcNodes) {
        for (Device node : nodes) {
            node.attached = false;
        }
        if (vcNodes == null) {
            return;
        }
        for (byte[] vc : vcNodes) {
            if (vc == null || vc.length < NodeInfo.VC_HEAD_LEN) {
                continue;
            }
            int address = u16(vc, 0);
            byte[] key = Arrays.copyOfRange(vc, 4, 20);
            Device known = null;
            for (Device node : nodes) {
                if (node.address == address && Arrays.equals(key, node.deviceKey)) {
                    known = node;
                    break;
                }
            }
            if (known == null) {
                known = new Device(null, Arrays.copyOfRange(vc, NodeInfo.VC_HEAD_LEN, vc.length), null);
                known.address = address;
                known.deviceKey = key;
                nodes.add(known);
            }
            known.attached = true;
        }
    }

    // ---------------------------------------------------------------- access messages, for MeshService

    /** The message reaches every current device it is addressed to; their answers are returned. */
    static List<Reply> receive(int dst, Opcode opcode, byte[] params) {
        List<Reply> replies = new ArrayList<>();
        switch (opcode) {
            case G_ONOFF_GET:
            case G_ONOFF_SET:
            case G_ONOFF_SET_NOACK:
                for (Device node : nodes) {
                    if (!node.attached) {
                        continue;
                    }
                    for (int i = 0; i < node.elementCount(); i++) {
                        if (node.has(i, MODEL_ONOFF_SERVER) && addressed(dst, node, i)) {
                            if (opcode != Opcode.G_ONOFF_GET) {
                                // Transition time and delay in the set parameters are ignored: the
                                // element takes the new value at once and the status carries only
                                // the present on/off. A real Generic OnOff server can move through
                                // a transition and then also report the target value and the
                                // remaining time.
                                node.onOff[i] = params[0];
                            }
                            if (opcode != Opcode.G_ONOFF_SET_NOACK) {
                                replies.add(new Reply(node.address + i, Opcode.G_ONOFF_STATUS, new byte[]{node.onOff[i]}));
                            }
                        }
                    }
                }
                break;
            case CFG_MODEL_SUB_ADD:
            case CFG_MODEL_SUB_DEL: {
                Device node = nodeAt(dst);
                if (node == null) {
                    break;
                }
                int element = u16(params, 0) - node.address;
                int group = u16(params, 2);
                int modelId = params.length >= 8 ? u16(params, 4) | (u16(params, 6) << 16) : u16(params, 4);
                int status = STATUS_SUCCESS;
                if (element < 0 || element >= node.elementCount()) {
                    status = STATUS_INVALID_ADDRESS;
                } else if (!node.has(element, modelId)) {
                    status = STATUS_INVALID_MODEL;
                } else if (opcode == Opcode.CFG_MODEL_SUB_ADD) {
                    node.subs.get(element).add(group);
                } else {
                    node.subs.get(element).remove(group);
                }
                byte[] statusParams = new byte[params.length + 1];
                statusParams[0] = (byte) status;
                System.arraycopy(params, 0, statusParams, 1, params.length);
                replies.add(new Reply(dst, Opcode.CFG_MODEL_SUB_STATUS, statusParams));
                break;
            }
            case SCHD_GET:
            case SCHD_ACTION_GET:
            case SCHD_ACTION_SET:
            case SCHD_ACTION_SET_NOACK:
            case SCHD_ACTION_DELETE: {
                Device node = nodeHolding(dst);
                if (node == null || !node.has(dst - node.address, MODEL_SCHEDULER_SERVER)) {
                    break;
                }
                TreeMap<Integer, byte[]> entries = node.schedules.get(dst - node.address);
                if (opcode == Opcode.SCHD_GET) {
                    int bits = schedulerBits(entries);
                    replies.add(new Reply(dst, Opcode.SCHD_STATUS, new byte[]{(byte) bits, (byte) (bits >> 8)}));
                } else if (opcode == Opcode.SCHD_ACTION_GET) {
                    int index = params[0] & 0x0F;
                    byte[] entry = entries.get(index);
                    if (entry == null) {
                        entry = new byte[ENTRY_LEN];
                        entry[0] = (byte) index;
                    }
                    replies.add(new Reply(dst, Opcode.SCHD_ACTION_STATUS, entry.clone()));
                } else if (opcode == Opcode.SCHD_ACTION_DELETE) {
                    int index = params[0] & 0x0F;
                    entries.remove(index);
                    int bits = schedulerBits(entries);
                    replies.add(new Reply(dst, Opcode.SCHD_ACTION_DELETE_STATUS, new byte[]{(byte) index, (byte) bits, (byte) (bits >> 8)}));
                } else {
                    byte[] entry = Arrays.copyOf(params, ENTRY_LEN);
                    // Entries are only stored, so they can be read back or deleted. Nothing here
                    // ever fires a scheduled action at its time, as a real Scheduler server would.
                    entries.put(entry[0] & 0x0F, entry);
                    if (opcode == Opcode.SCHD_ACTION_SET) {
                        replies.add(new Reply(dst, Opcode.SCHD_ACTION_STATUS, entry.clone()));
                    }
                }
                break;
            }
            case TIME_SET: {
                Device node = nodeHolding(dst);
                if (node != null && node.has(dst - node.address, MODEL_TIME_SERVER)) {
                    // No time is kept. The status only echoes the set parameters, and no other
                    // time message gets an answer. A real Time server keeps its time running after
                    // a set and reports the current value when asked.
                    replies.add(new Reply(dst, Opcode.TIME_STATUS, params.clone()));
                }
                break;
            }
            default:
                break;
        }
        return replies;
    }

    /** Composition data page 0 of the current node at that primary address, null when none. */
    static byte[] compositionData(int address) {
        Device node = nodeAt(address);
        return node == null || failOnce.remove(node.mac, Boolean.TRUE) ? null : node.cps.clone();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean addressed(int dst, Device node, int element) {
        if (dst == 0xFFFF) {
            return true;
        }
        // Only 0xFFFF is handled as a fixed group here. The all-proxies, all-friends and
        // all-relays addresses (0xFFFC to 0xFFFE) reach an element only if it has subscribed to
        // them, like any other group. A real node receives them through its enabled proxy, friend
        // or relay feature, all of which this composition data advertises.
        if (dst >= 0xC000) {
            return node.subs.get(element).contains(dst);
        }
        return dst == node.address + element;
    }

    /** The current node one of whose elements has that address. */
    private static Device nodeHolding(int elementAddress) {
        for (Device node : nodes) {
            if (node.attached && elementAddress >= node.address && elementAddress < node.address + node.elementCount()) {
                return node;
            }
        }
        return null;
    }

    private static Device find(List<Device> devices, String mac) {
        for (Device device : devices) {
            if (device.mac != null && device.mac.equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    private static int schedulerBits(TreeMap<Integer, byte[]> entries) {
        int bits = 0;
        for (int index : entries.keySet()) {
            bits |= 1 << index;
        }
        return bits;
    }

    private static int u16(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }

    private static byte[] panelSwitchCps(int keyCount) {
        NodeInfo.CompositionData cps = new NodeInfo.CompositionData();
        cps.cid = 0x0211;
        cps.pid = 0x0100 + keyCount;
        cps.vid = 0x0001;
        cps.crpl = 0x0064;
        cps.features = 0x0007;
        cps.elements = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            NodeInfo.Element element = new NodeInfo.Element();
            element.sigModels = new ArrayList<>();
            for (int modelId : i == 0 ? PRIMARY_ELEMENT_MODELS : KEY_ELEMENT_MODELS) {
                element.sigModels.add(modelId);
            }
            element.vendorModels = new ArrayList<>();
            cps.elements.add(element);
        }
        return cps.toBytes();
    }
}
