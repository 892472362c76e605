// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.ble.AdvertisingDevice, written from its callers.
package com.telink.sig.mesh.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device seen advertising: the device and its raw scan record. It rides in an Intent within the
 * process (MeshService to TelinkApplication), so it is never read back from a Parcel.
 */
public class AdvertisingDevice implements Parcelable {

    public BluetoothDevice device;
    public byte[] scanRecord;

    public AdvertisingDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
