// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.Opcode, written from its callers.
package com.telink.sig.mesh.light;

/**
 * Access-layer opcodes (Bluetooth mesh profile/model specifications), held as their on-air bytes
 * read big endian. The scheduler delete pair is a vendor opcode (company 0x0211).
 */
public enum Opcode {
    CFG_MODEL_SUB_ADD(0x801B),
    CFG_MODEL_SUB_DEL(0x801C),
    OP_CFG_MODEL_SUB_ADD(0x801B),
    OP_CFG_MODEL_SUB_DEL(0x801C),
    CFG_MODEL_SUB_STATUS(0x801F),
    G_ONOFF_GET(0x8201),
    G_ONOFF_SET(0x8202),
    G_ONOFF_SET_NOACK(0x8203),
    G_ONOFF_STATUS(0x8204),
    G_LEVEL_STATUS(0x8208),
    LIGHTNESS_STATUS(0x824E),
    LIGHT_CTL_STATUS(0x8260),
    SCHD_ACTION_GET(0x8248),
    SCHD_GET(0x8249),
    SCHD_STATUS(0x824A),
    TIME_SET(0x5C),
    TIME_STATUS(0x5D),
    SCHD_ACTION_STATUS(0x5F),
    SCHD_ACTION_SET(0x60),
    SCHD_ACTION_SET_NOACK(0x61),
    SCHD_ACTION_DELETE(0xC41102),
    SCHD_ACTION_DELETE_STATUS(0xC51102);

    private final int value;

    Opcode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The first constant with that value, null when none has it. */
    public static Opcode fromValue(int value) {
        for (Opcode opcode : values()) {
            if (opcode.value == value) {
                return opcode;
            }
        }
        return null;
    }
}
