// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.util.UnitConvert, written from its callers.
package com.telink.sig.mesh.util;

import java.util.TimeZone;

public final class UnitConvert {

    /**
     * The local zone offset from UTC in 15-minute steps, as the mesh Time model counts it
     * (UTC+8 gives 32). Encoding for the air (+64) is done where the Time Set message is packed.
     */
    public static int getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (15 * 60 * 1000);
    }
}
