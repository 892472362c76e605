// Stand-in for Umeng share's UMShareAPI (written from the callers in src/main/java).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * QQ / WeChat sign-in. The sign-in service is not rebuilt: no platform app counts as installed and
 * no account is signed in, so getPlatformInfo answers onError, unless a test has set an installed
 * app (setTestInstalled) or an account (setTestAccount) first. Listeners are answered at once, on
 * the calling thread.
 */
public class UMShareAPI {

    /** action number passed to the listener for deleteOauth */
    public static final int ACTION_DELETE = 1;
    /** action number passed to the listener for getPlatformInfo */
    public static final int ACTION_GET_INFO = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Set<SHARE_MEDIA> installed = EnumSet.noneOf(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Test hook: the account data (keys such as openid, access_token, expires_in, name,
     * refreshToken) that getPlatformInfo reports for the platform; null removes it.
     */
    public static synchronized void setTestAccount(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<>(data));
        }
    }

    /**
     * Test hook: whether isInstall reports the platform's app as installed.
     */
    public static synchronized void setTestInstalled(SHARE_MEDIA platform, boolean isInstalled) {
        if (isInstalled) {
            installed.add(platform);
        } else {
            installed.remove(platform);
        }
    }

    /**
     * This reports only what setTestInstalled set, whereas Umeng's isInstall checks whether the
     * platform's app is actually on the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            return installed.contains(platform);
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = accounts.get(platform);
        }
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (data == null) {
            listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("no signed-in " + platform + " account"));
        } else {
            listener.onComplete(platform, ACTION_GET_INFO, new HashMap<>(data));
        }
    }

    /**
     * Drops this app's cached authorization; there is none to keep here, so it completes with no
     * data. A test account set with setTestAccount stays.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    /**
     * This is empty here, whereas Umeng hands the platform app's result on from here to finish a
     * pending sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
