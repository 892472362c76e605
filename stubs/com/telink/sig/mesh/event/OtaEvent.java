// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.OtaEvent, written from its callers.
package com.telink.sig.mesh.event;

import com.telink.sig.mesh.model.OtaDeviceInfo;

public class OtaEvent extends Event<String> {

    public static final String OTA_PROGRESS = "com.telink.sig.mesh.OTA_PROGRESS";
    public static final String OTA_SUCCESS = "com.telink.sig.mesh.OTA_SUCCESS";
    public static final String OTA_FAIL = "com.telink.sig.mesh.OTA_FAIL";

    private final OtaDeviceInfo deviceInfo;

    public OtaEvent(Object sender, String type, OtaDeviceInfo deviceInfo) {
        super(sender, type);
        this.deviceInfo = deviceInfo;
    }

    public OtaDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
