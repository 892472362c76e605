// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.UuidInfo, written from its callers.
package com.telink.sig.mesh.light;

import java.util.UUID;

public final class UuidInfo {

    /** Mesh Provisioning Service, 0x1827 */
    public static final UUID PROVISION_SERVICE_UUID = UUID.fromString("00001827-0000-1000-8000-00805f9b34fb");
}
