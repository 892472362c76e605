// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.CtlStatusNotificationParser, written from its callers.
package com.telink.sig.mesh.light;

import com.telink.sig.mesh.lib.MeshLib;

/**
 * Light CTL Status params: present lightness (2) | present temperature (2) [| target lightness (2) |
 * target temperature (2) | remaining time (1)], little endian.
 */
public class CtlStatusNotificationParser {

    public static CtlStatusNotificationParser create() {
        return new CtlStatusNotificationParser();
    }

    /** null when params are too short */
    public CtlInfo parse(byte[] params) {
        if (params == null || params.length < 4) {
            return null;
        }
        int lightness = (params[0] & 0xFF) | ((params[1] & 0xFF) << 8);
        int temperature = (params[2] & 0xFF) | ((params[3] & 0xFF) << 8);
        CtlInfo info = new CtlInfo();
        info.lum = MeshLib.getInstance().lightness2Lum((short) lightness);
        info.temp = MeshLib.getInstance().temp2Percent(temperature);
        return info;
    }

    public static class CtlInfo {
        /** 0..100 */
        public int lum;
        /** 0..100 of the 800..20000 K range */
        public int temp;
    }
}
