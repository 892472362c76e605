// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.ScanEvent, written from its callers.
package com.telink.sig.mesh.event;

import com.telink.sig.mesh.ble.AdvertisingDevice;

public class ScanEvent extends Event<String> {

    public static final String LE_SCAN = "com.telink.sig.mesh.ScanEvent.LE_SCAN";
    public static final String SCAN_TIMEOUT = "com.telink.sig.mesh.ScanEvent.SCAN_TIMEOUT";

    /** the device found (LE_SCAN); null for SCAN_TIMEOUT */
    public AdvertisingDevice advertisingDevice;

    public ScanEvent(Object sender, String type, AdvertisingDevice advertisingDevice) {
        super(sender, type);
        this.advertisingDevice = advertisingDevice;
    }
}
