// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.ProvisionDataGenerator, written from its callers.
package com.telink.sig.mesh.light;

public final class ProvisionDataGenerator {

    /** length of the provisioning data */
    public static final int DATA_LEN = 25;

    /**
     * Provisioning data (mesh profile 5.4.2.5): network key (16) | key index (2) | flags (1) |
     * IV index (4) | unicast address (2), multi-byte fields big endian. Flags bit 1 is the IV
     * update flag.
     */
    public static byte[] getProvisionData(byte[] networkKey, int netKeyIndex, int ivUpdateFlag, int ivIndex, int unicastAddress) {
        byte[] data = new byte[DATA_LEN];
        if (networkKey != null) {
            System.arraycopy(networkKey, 0, data, 0, Math.min(16, networkKey.length));
        }
        data[16] = (byte) (netKeyIndex >> 8);
        data[17] = (byte) netKeyIndex;
        data[18] = (byte) (ivUpdateFlag != 0 ? 0x02 : 0x00);
        data[19] = (byte) (ivIndex >> 24);
        data[20] = (byte) (ivIndex >> 16);
        data[21] = (byte) (ivIndex >> 8);
        data[22] = (byte) ivIndex;
        data[23] = (byte) (unicastAddress >> 8);
        data[24] = (byte) unicastAddress;
        return data;
    }

    static int getUnicastAddress(byte[] data) {
        return ((data[23] & 0xFF) << 8) | (data[24] & 0xFF);
    }
}
