// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.MeshEvent, written from its callers.
package com.telink.sig.mesh.event;

import com.telink.sig.mesh.model.DeviceInfo;

/**
 * Service and link events; the device they concern, when there is one, rides along.
 */
public class MeshEvent extends Event<String> {

    public static final String SERVICE_CREATE = "com.telink.sig.mesh.SERVICE_CREATE";
    public static final String SERVICE_DESTROY = "com.telink.sig.mesh.SERVICE_DESTROY";
    public static final String PROVISION_SUCCESS = "com.telink.sig.mesh.PROVISION_SUCCESS";
    public static final String PROVISION_FAIL = "com.telink.sig.mesh.PROVISION_FAIL";
    public static final String KEY_BIND_SUCCESS = "com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_SUCCESS";
    public static final String KEY_BIND_FAIL = "com.telink.sig.mesh.EVENT_TYPE_KEY_BIND_FAIL";
    public static final String CONNECT_SUCCESS = "com.telink.sig.mesh.CONNECT_SUCCESS";
    public static final String AUTO_CONNECT_LOGIN = "com.telink.sig.mesh.AUTO_CONNECT_LOGIN";
    public static final String DISCONNECTED = "com.telink.sig.mesh.DISCONNECTED";
    public static final String MESH_EMPTY = "com.telink.sig.mesh.MESH_EMPTY";
    public static final String UPDATE_FIRMWARE_VERSION = "com.telink.sig.mesh.UPDATE_FIRMWARE_VERSION";
    public static final String KICK_OUT_CONFIRM = "com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM";

    private final DeviceInfo deviceInfo;

    public MeshEvent(Object sender, String type, DeviceInfo deviceInfo) {
        super(sender, type);
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
