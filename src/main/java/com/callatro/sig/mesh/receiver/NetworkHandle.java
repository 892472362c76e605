/*
 * Holds the app's reaction to connectivity changes in a lazily created singleton driven by
 * NetworkReceiver. Losing the network stops SocketService, announces the disconnect on the RxBus
 * and clears the static isInitFinished flag. A later reconnect starts an automatic login only
 * while that flag is false and isLogin is true. The flag is not set back to true here;
 * NetworkReceiver.setInitFinished writes it directly.
 */
package com.callatro.sig.mesh.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.d.logger.Logger;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.login.AutoLoginPresenter;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.util.NetworkUtils;

public class NetworkHandle {
    public boolean isLogin = true;
    private static NetworkHandle instance;
    AutoLoginPresenter autoLoginPresenter;
    public static boolean isInitFinished = true; // 每次网络重连之前，是否初始化完毕
    private NetworkHandle() {
    }

    public static NetworkHandle getInstance() {
        if (instance == null) {
            synchronized (NetworkHandle.class) {
                if (instance == null) {
                    instance = new NetworkHandle();
                }
            }
        }
        return instance;
    }

    protected void disConnectNetHandle(Context context) {
        Logger.debug("NetworkHandle--disConnectNetHandle");
        ensureAutoLoginPresenter(context);
        // Repeated disconnect broadcasts do nothing while the flag is false, so the teardown runs
        // once until something sets the flag back to true.
        if (isInitFinished) {
            // The application's close-socket-service flag is set before the service is stopped, so
            // it is already in place when the service goes down.
            BaseApplication.getInstance().setCloseSocketService(true);
            context.stopService(new Intent(context, SocketService.class));
            RxBus.getInstance().post("event_netword_disconnet", 0);
            isInitFinished = false;
            // isUserAMonkey is true only when the UI is driven by the monkey test tool, and only
            // then is the stopped state recorded through NetworkUtils.
            boolean monkey = ActivityManager.isUserAMonkey();
            if (monkey) {
                NetworkUtils.markServiceStopped(context, true);
            }
        }
    }

    private void ensureAutoLoginPresenter(Context context) {
        if (autoLoginPresenter == null) {
            synchronized (NetworkHandle.class) {
                if (autoLoginPresenter == null) {
                    autoLoginPresenter = new AutoLoginPresenter();
                }
            }
        }
    }

    protected void connectNetworkHandle(Context context) {
        Logger.debug("NetworkHandle--connectNetworkHandle isInitFinished=" + isInitFinished + " ;isLogin = " + isLogin);
        ensureAutoLoginPresenter(context);
        // Example: after a handled disconnect the flag is false, so with isLogin true a reconnect
        // calls login. If no disconnect was handled first, the flag is still true and nothing
        // happens.
        if (!isInitFinished && isLogin) {
            autoLoginPresenter.login(context);
        }
    }

    /**
     * Looks up the active network and reads the Wi-Fi signal strength for Wi-Fi connections;
     * mobile connections pass through, and the no-network case is only logged.
     */
    protected void checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.context().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
        }
        if (info != null && info.isAvailable()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    WifiManager wifiManager = (WifiManager) BaseApplication.context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        wifiManager.getConnectionInfo().getRssi();
                    }
                    break;

            }
        } else {
            Logger.debug("NetworkHandle--getNetWorkInfo no NorkInfo");
        }
    }
}
