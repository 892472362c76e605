/*
 * Asks the system connectivity service, reached through the application-wide context from
 * BaseApplication, about the current default network, and stores the service-stopped flag on the
 * application object. Both network checks share getActiveNetworkInfo, which yields null when there
 * is no service or no active network.
 */
package com.callatro.sig.mesh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callatro.sig.mesh.base.BaseApplication;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so both checks below treat
        // that as false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when there is an active network that is available, connected or not yet.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // isAvailable can be true while a connection is still being set up, so this may pass where
        // isNetworkConnected fails.
        return info != null && info.isAvailable();
    }

    /**
     * True when the active network is connected and can pass data.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Marks the socket service as deliberately stopped (or not), so it is not started again when
     * it goes down.
     */
    public static void markServiceStopped(Context context, boolean stopped) {
        // The flag lives on the application object, so any later check anywhere in the app sees
        // it.
        BaseApplication.getInstance().setCloseSocketService(stopped);
    }
}
