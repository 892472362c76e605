// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.ScanParameters, written from its callers.
package com.telink.sig.mesh.light;

public class ScanParameters extends Parameters {

    /** default scan time, ms */
    static final long DEFAULT_SCAN_TIMEOUT = 10 * 1000;

    /**
     * @param singleMode        stop at the first device found
     * @param unprovisionedOnly the simulation advertises unprovisioned devices only, so it is not kept
     */
    public static ScanParameters getDefault(boolean singleMode, boolean unprovisionedOnly) {
        ScanParameters parameters = new ScanParameters();
        parameters.set(ACTION_SCAN_SINGLE_MODE, singleMode);
        parameters.set(ACTION_SCAN_TIMEOUT, DEFAULT_SCAN_TIMEOUT);
        return parameters;
    }

    public void setExcludeMacs(String[] macs) {
        set(ACTION_SCAN_EXCLUDE_MACS, macs);
    }

    /** ms */
    public void setScanTimeout(long timeout) {
        set(ACTION_SCAN_TIMEOUT, timeout);
    }
}
