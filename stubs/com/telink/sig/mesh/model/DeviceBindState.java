// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.DeviceBindState, written from its callers.
package com.telink.sig.mesh.model;

public enum DeviceBindState {
    UNBIND, BINDING, BOUND
}
