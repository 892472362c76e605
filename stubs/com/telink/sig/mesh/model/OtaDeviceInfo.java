// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.OtaDeviceInfo, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;

public class OtaDeviceInfo implements Serializable {
    /** percent, 0..100 */
    public int progress;
}
