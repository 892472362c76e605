// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.util.MeshUtils, written from its callers.
package com.telink.sig.mesh.util;

import java.security.SecureRandom;

public final class MeshUtils {

    /** Seconds from 1970-01-01 UTC to 2000-01-01 UTC. */
    private static final long SECONDS_1970_TO_2000 = 946684800L;
    /** TAI - UTC in seconds now; the mesh epoch 2000-01-01T00:00:00 TAI is 1999-12-31T23:59:28 UTC (TAI - UTC was 32). */
    public static final int TAI_UTC_DELTA = 37;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] generateRandom(int length) {
        byte[] data = new byte[length];
        RANDOM.nextBytes(data);
        return data;
    }

    /**
     * Mesh TAI seconds: seconds since 2000-01-01T00:00:00 TAI, the epoch of the mesh Time model.
     */
    public static long getTaiTime() {
        return System.currentTimeMillis() / 1000 - SECONDS_1970_TO_2000 + TAI_UTC_DELTA;
    }
}
