// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.ble.MeshScanRecord, written from its callers.
package com.telink.sig.mesh.ble;

import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed BLE advertisement: a run of AD structures, each length (1) | AD type (1) | data.
 * Service data with a 16-bit UUID (AD type 0x16) is kept by its full 128-bit UUID.
 */
public class MeshScanRecord {

    private static final int AD_TYPE_SERVICE_DATA_16 = 0x16;
    private static final String BASE_UUID_FORMAT = "0000%04x-0000-1000-8000-00805f9b34fb";

    private final Map<ParcelUuid, byte[]> serviceData = new HashMap<>();

    private MeshScanRecord() {
    }

    public static MeshScanRecord parseFromBytes(byte[] scanRecord) {
        MeshScanRecord record = new MeshScanRecord();
        if (scanRecord == null) {
            return record;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            // Every other AD type is skipped, so 32- and 128-bit service data, names and
            // manufacturer data are never found here, unlike Android's ScanRecord, which keeps
            // those as well.
            if (type == AD_TYPE_SERVICE_DATA_16 && length >= 3) {
                int uuid16 = (scanRecord[pos + 2] & 0xFF) | ((scanRecord[pos + 3] & 0xFF) << 8);
                byte[] data = new byte[length - 3];
                System.arraycopy(scanRecord, pos + 4, data, 0, data.length);
                record.serviceData.put(ParcelUuid.fromString(String.format(BASE_UUID_FORMAT, uuid16)), data);
            }
            pos += 1 + length;
        }
        return record;
    }

    /** null when the record holds no data for that service */
    public byte[] getServiceData(ParcelUuid serviceUuid) {
        return serviceData.get(serviceUuid);
    }
}
