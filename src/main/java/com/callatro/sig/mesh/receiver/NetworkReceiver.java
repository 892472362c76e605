/*
 * Receives connectivity and once-a-minute time-tick broadcasts and routes them. Connect and
 * disconnect events go to the NetworkHandle singleton, and each disconnect records its wall-clock
 * time in lastDisconnectTime. On each time tick, SocketService is started if it is not running and
 * the user has not logged out. The public accessors let other code read or reset the shared
 * initialization flag and the registration state.
 */
package com.callatro.sig.mesh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.d.logger.Logger;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Guards registerReceiver against a second registration; it changes only through
     * setRegistered.
     */
    private boolean registered = false;

    /**
     * Milliseconds since the epoch of the last handled disconnect broadcast; 0 until one arrives.
     */
    long lastDisconnectTime = 0;

    /**
     * Maps a ConnectivityManager type to a log label; types other than mobile or Wi-Fi get no
     * label.
     */
    private String networkTypeName(int type) {
        String typeName = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            typeName = "3G net";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI net";
        }
        return typeName;
    }


    public void registerReceiver(Context context) {
        Logger.debug("NetworkReceiver--registerReceiver");
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // ACTION_TIME_TICK is sent every minute and reaches only receivers registered at
            // runtime, as this one is. It drives the service check in onReceive.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.setPriority(1000);
            context.registerReceiver(this, filter);
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public long getLastDisconnectTime() {
        return lastDisconnectTime;
    }

    public boolean isInitialized() {
        // The flag is static in NetworkHandle, so every receiver instance sees the same value.
        return NetworkHandle.isInitFinished;
    }

    public void disConnectNetHandle(Context context) {
        NetworkHandle.getInstance().disConnectNetHandle(context);
    }

    public void setInitFinished(boolean initFinished) {
        NetworkHandle.isInitFinished = initFinished;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A broadcast without the network info extra is ignored.
            if (networkInfo == null) {
                return;
            }
            NetworkInfo.State state = networkInfo.getState();
            // Any state other than an available CONNECTED one, including CONNECTING or SUSPENDED,
            // is handled as a disconnect.
            if (NetworkInfo.State.CONNECTED == state && networkInfo.isAvailable()) {
                Logger.debug("NetworkReceiver--onReceive" + networkTypeName(networkInfo.getType()) + "connect");
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    RxBus.getInstance().post("event_mobile_net_connect", 0);
                    Logger.debug("NetworkReceiver--onReceive wifiTo3GTimeSub");
                }
                NetworkHandle.getInstance().connectNetworkHandle(context);
            } else {
                String clientId = BaseApplication.getInstance().getClientId();
                Logger.debug("NetworkReceiver--onReceive= " + networkTypeName(networkInfo.getType()) + "disConnet,clientId=" + clientId + ",NetworkHandle.isInitFinished=" + NetworkHandle.isInitFinished);
                NetworkHandle.getInstance().disConnectNetHandle(context);
                // The time is recorded even when NetworkHandle skipped the teardown because its
                // flag was already false.
                lastDisconnectTime = System.currentTimeMillis();
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) { // wifi信号强度变化
            NetworkHandle.getInstance().checkNetworkInfo(context);
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            boolean isSocketServiceWorked = ServiceUtils.isServiceRunning(AppConfig.socketServiceClassName);
            boolean islogout = SecurePrefs.getBoolean(BaseApplication.context(), "logout");
            Logger.debug("NetworkReceiver----------ACTION_TIME_TICK----- isSocketServiceWorked   =  " + isSocketServiceWorked + "  islogout = " + islogout);
            // Example: if the service is not running and the "logout" preference is false, the
            // tick starts it. After a logout the service stays stopped.
            if (!isSocketServiceWorked && !islogout) {
                try {
                    // From Android O on, a background app must start services with
                    // startForegroundService, and the service is then expected to call
                    // startForeground soon after.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, SocketService.class));
                    } else {
                        context.startService(new Intent(context, SocketService.class));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Logger.error(e, "NetworkReceiver----startService SecurityException :");
                }
            }
        }
    }
}
