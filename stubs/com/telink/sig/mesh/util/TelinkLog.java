// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.util.TelinkLog, written from its callers.
package com.telink.sig.mesh.util;

import android.util.Log;

public final class TelinkLog {

    public static boolean ENABLE = true;

    private static final String TAG = "TelinkSigMesh";

    public static void d(String msg) {
        if (ENABLE) {
            Log.d(TAG, msg);
        }
    }
}
