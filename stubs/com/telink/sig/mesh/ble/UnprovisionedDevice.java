// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.ble.UnprovisionedDevice, written from its callers.
package com.telink.sig.mesh.ble;

/**
 * A device to provision.
 */
public class UnprovisionedDevice {

    public AdvertisingDevice advertisingDevice;
    public byte[] scanRecord;

    /** The address is not kept: provisioning takes it from the provisioning data. */
    public UnprovisionedDevice(AdvertisingDevice advertisingDevice, int unicastAddress) {
        this.advertisingDevice = advertisingDevice;
        this.scanRecord = advertisingDevice == null ? null : advertisingDevice.scanRecord;
    }
}
