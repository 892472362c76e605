// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.util.Arrays (hex helpers), written from its callers.
package com.telink.sig.mesh.util;

public final class Arrays {

    /**
     * Upper-case hex, two digits per byte, joined by separator: {0x0a, 0xff} with ":" gives "0A:FF".
     * A null array gives "".
     */
    public static String bytesToHexString(byte[] data, String separator) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * (2 + separator.length()));
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * "0AFF" gives {0x0a, 0xff}; a trailing odd digit is ignored. A null string gives null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
