// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.LeBluetooth, written from its callers.
package com.telink.sig.mesh.light;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Bluetooth state as the app sees it. The mesh devices are simulated (see MeshSimulation), so LE
 * support is always there; on/off is the platform adapter's when the platform has one, and on
 * when it has none.
 */
public class LeBluetooth {

    private static final LeBluetooth INSTANCE = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return INSTANCE;
    }

    public boolean isSupport(Context context) {
        return true;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || adapter.isEnabled();
    }

    /** Turns the adapter on; true when it is on or being turned on. */
    public boolean enable(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || adapter.isEnabled() || adapter.enable();
    }
}
