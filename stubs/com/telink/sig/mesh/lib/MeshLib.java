// Stand-in for the Telink SIG mesh SDK's mesh library object returned by TelinkApplication.getMeshLib(), written from its callers.
package com.telink.sig.mesh.lib;

/**
 * Conversions between mesh state values and the 0..100 scale the app shows.
 */
public class MeshLib {

    private static final MeshLib INSTANCE = new MeshLib();

    public static MeshLib getInstance() {
        return INSTANCE;
    }

    /** generic level -32768..32767 to 0..100 */
    public byte level2Lum(short level) {
        return (byte) (((level + 32768) * 100 + 32767) / 65535);
    }

    /** lightness 0..65535 (carried in a short) to 0..100 */
    public byte lightness2Lum(short lightness) {
        return (byte) (((lightness & 0xFFFF) * 100 + 32767) / 65535);
    }

    /** colour temperature 800..20000 K to 0..100 */
    public int temp2Percent(int temperature) {
        int t = Math.max(800, Math.min(20000, temperature));
        return (t - 800) * 100 / (20000 - 800);
    }
}
