// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.NotificationInfo, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;

/**
 * One access message received from the mesh. Its raw form (EXTRA_NOTIFY_RAW) is
 * src (2, little endian) | dst (2, little endian) | opcode (1, 2 or 3 bytes, as on air) | params.
 * An opcode is held as its on-air bytes read big endian: 0x5F, 0x8204, 0xC41102.
 */
public class NotificationInfo implements Serializable {
    public int srcAdr;
    public int dstAdr;
    public int opcode;
    public byte[] params;

    public NotificationInfo() {
    }

    public NotificationInfo(int srcAdr, int dstAdr, int opcode, byte[] params) {
        this.srcAdr = srcAdr;
        this.dstAdr = dstAdr;
        this.opcode = opcode;
        this.params = params;
    }

    /** Number of opcode bytes, from the two top bits of the first one (00/01: 1, 10: 2, 11: 3). */
    public static int opcodeLength(int firstByte) {
        int top = (firstByte & 0xC0) >> 6;
        return top < 2 ? 1 : top;
    }

    public byte[] toRawData() {
        int opLen = opcode > 0xFFFF ? 3 : (opcode > 0xFF ? 2 : 1);
        int paramLen = params == null ? 0 : params.length;
        byte[] raw = new byte[4 + opLen + paramLen];
        raw[0] = (byte) srcAdr;
        raw[1] = (byte) (srcAdr >> 8);
        raw[2] = (byte) dstAdr;
        raw[3] = (byte) (dstAdr >> 8);
        for (int i = 0; i < opLen; i++) {
            raw[4 + i] = (byte) (opcode >> (8 * (opLen - 1 - i)));
        }
        if (paramLen > 0) {
            System.arraycopy(params, 0, raw, 4 + opLen, paramLen);
        }
        return raw;
    }

    /** Parses the raw form; null when it is too short to hold a header and an opcode. */
    public static NotificationInfo parse(byte[] raw) {
        if (raw == null || raw.length < 5) {
            return null;
        }
        int opLen = opcodeLength(raw[4] & 0xFF);
        if (raw.length < 4 + opLen) {
            return null;
        }
        NotificationInfo info = new NotificationInfo();
        info.srcAdr = (raw[0] & 0xFF) | ((raw[1] & 0xFF) << 8);
        info.dstAdr = (raw[2] & 0xFF) | ((raw[3] & 0xFF) << 8);
        for (int i = 0; i < opLen; i++) {
            info.opcode = (info.opcode << 8) | (raw[4 + i] & 0xFF);
        }
        info.params = java.util.Arrays.copyOfRange(raw, 4 + opLen, raw.length);
        return info;
    }
}
