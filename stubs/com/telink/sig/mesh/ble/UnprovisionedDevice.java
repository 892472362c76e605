// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.ble.UnprovisionedDevice, written from its callers.
package com.telink.sig.mesh.ble;

/**
 * A device to provision and the unicast address it is to get.
 */
public class UnprovisionedDevice {

    public AdvertisingDevice advertisingDevice;
    public int unicastAddress;
    public byte[] scanRecord;

    public UnprovisionedDevice(AdvertisingDevice advertisingDevice, int unicastAddress) {
        this.advertisingDevice = advertisingDevice;
        this.unicastAddress = unicastAddress;
        this.scanRecord = advertisingDevice == null ? null : advertisingDevice.scanRecord;
    }
}
