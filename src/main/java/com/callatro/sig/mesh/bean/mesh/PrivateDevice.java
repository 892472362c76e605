/*
 * Recognizes the panel switches from scan data and builds their composition data without asking
 * the device. filter reads the company id and product id from the first four service-data bytes
 * and picks the matching constant. getCpsData then writes the fixed header and the three elements
 * using the same little-endian writeShort.
 */
package com.callatro.sig.mesh.bean.mesh;

import java.io.ByteArrayOutputStream;

/**
 * 私有设备: the panel switches whose composition data is known in advance, so key binding can
 * skip asking the device for it. A private device advertises its company id and product id as
 * the first four bytes of the provisioning service data (device UUID), both little-endian.
 */
public enum PrivateDevice {
    PANEL_SWITCH_1(0x0101),
    PANEL_SWITCH_2(0x0102),
    PANEL_SWITCH_3(0x0103);

    private static final int CID = 0x0211;
    private static final int VID = 0x0001;
    private static final int CRPL = 0x0064;
    /**
     * relay, proxy and friend
     */
    private static final int FEATURES = 0x0007;
    /**
     * Every panel has three elements (left, middle, right); a one-key panel uses the middle one, a
     * two-key panel the outer two.
     */
    private static final int ELEMENT_COUNT = 3;

    /**
     * SIG models of the first element: config server, health server, generic on/off server, time
     * server, time setup server, scheduler server, scheduler setup server.
     */
    private static final int[] PRIMARY_MODELS = {0x0000, 0x0002, 0x1000, 0x1200, 0x1201, 0x1206, 0x1207};
    /**
     * SIG models of the second and third element: generic on/off server, scheduler server and setup server.
     */
    private static final int[] KEY_MODELS = {0x1000, 0x1206, 0x1207};

    private final int pid;

    PrivateDevice(int pid) {
        this.pid = pid;
    }

    /**
     * @return the device whose company and product id head the service data, or null
     */
    public static PrivateDevice filter(byte[] serviceData) {
        if (serviceData == null || serviceData.length < 4) {
            return null;
        }
        // Masking with 0xFF stops bytes of 0x80 and above from turning negative before the shift.
        // For example, the bytes 11 02 03 01 give cid 0x0211 and pid 0x0103, which selects
        // PANEL_SWITCH_3.
        int cid = (serviceData[0] & 0xFF) | (serviceData[1] & 0xFF) << 8;
        int pid = (serviceData[2] & 0xFF) | (serviceData[3] & 0xFF) << 8;
        // A wrong company id ends the search before the product id is checked.
        if (cid != CID) {
            return null;
        }
        for (PrivateDevice device : values()) {
            if (device.pid == pid) {
                return device;
            }
        }
        return null;
    }

    /**
     * Composition data page 0: cid, pid, vid, crpl, features, then the three elements
     * (location, SIG model count, vendor model count, SIG model ids), all little-endian.
     */
    public byte[] getCpsData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, CID);
        writeShort(out, pid);
        writeShort(out, VID);
        writeShort(out, CRPL);
        writeShort(out, FEATURES);
        // All three elements are written for every panel, whether it has one key or two; each
        // location is 0x0000 and no vendor models are listed. The result is 48 bytes: 10 for the
        // header, 18 for the first element (2 for the location, 1 and 1 for the counts, and 7
        // models of 2 bytes), and 10 for each of the other two.
        for (int i = 0; i < ELEMENT_COUNT; i++) {
            int[] models = i == 0 ? PRIMARY_MODELS : KEY_MODELS;
            writeShort(out, 0x0000);
            // write(int) keeps only the low 8 bits; the model counts, 7 and 3, fit within that.
            out.write(models.length);
            out.write(0);
            for (int model : models) {
                writeShort(out, model);
            }
        }
        return out.toByteArray();
    }

    /**
     * The low byte goes first, so 0x1206 is written as 06 12.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
