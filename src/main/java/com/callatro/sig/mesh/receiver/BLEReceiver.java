/*
 * Listens for the phone's Bluetooth adapter state broadcasts and republishes the two settled
 * states on the RxBus, both with payload 1: off becomes "event_ble_disconnect" and on becomes
 * "event_ble_connected". The turning-on and turning-off transitions are only logged.
 */
package com.callatro.sig.mesh.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.d.logger.Logger;
import com.callatro.sig.mesh.base.rx.RxBus;

public class BLEReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // An intent without EXTRA_STATE yields BluetoothAdapter.ERROR, which matches no case
            // and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.debug("STATE_OFF 手机蓝牙关闭");
                    RxBus.getInstance().post("event_ble_disconnect", 1);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Logger.debug("STATE_ON 手机蓝牙开启");
                    RxBus.getInstance().post("event_ble_connected", 1);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.debug("STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.debug("STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
            }
        }
    }
}
