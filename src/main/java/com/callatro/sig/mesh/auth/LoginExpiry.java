/*
 * Decides from stored values whether a QQ or WeChat sign-in has lapsed, by adding a lifetime in
 * seconds to a start time and comparing the sum with the clock. Both checks read their values
 * through SecurePrefs and turn the stored lifetime text into a number with parseSeconds. Both
 * share one rule: any value that is not positive means expired.
 */
package com.callatro.sig.mesh.auth;

import android.text.TextUtils;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.SecurePrefs;

/**
 * Whether a stored QQ or WeChat sign-in has run out, so that a fresh manual login is needed.
 * A missing or unreadable start time or lifetime counts as expired.
 */
public class LoginExpiry {

    /**
     * QQ: lifetime "qq_expires_in" (seconds, from the QQ authorization) counted from the last
     * login, "login_timestamp" (milliseconds).
     */
    public static boolean isQqLoginExpired() {
        long loginMillis = SecurePrefs.getLong(BaseApplication.context(), "login_timestamp");
        long expiresIn = parseSeconds(SecurePrefs.getString2(BaseApplication.context(), "qq_expires_in"));
        if (loginMillis <= 0 || expiresIn <= 0) {
            return true;
        }
        // The login time is stored in milliseconds, so both sides are taken down to whole seconds.
        // A login at 10_000_500 ms with a lifetime of 3600 expires once the clock reaches 13_600
        // s, and equality already counts as expired.
        return System.currentTimeMillis() / 1000 >= loginMillis / 1000 + expiresIn;
    }

    /**
     * WeChat: lifetime "wx_expires_in" (seconds) counted from the WeChat login, "wx_start_time"
     * (seconds).
     */
    public static boolean isWxLoginExpired() {
        long startSeconds = SecurePrefs.getLong(BaseApplication.context(), "wx_start_time");
        long expiresIn = parseSeconds(SecurePrefs.getString2(BaseApplication.context(), "wx_expires_in"));
        if (startSeconds <= 0 || expiresIn <= 0) {
            return true;
        }
        // The start time is already in seconds here, so only the clock is divided.
        return System.currentTimeMillis() / 1000 >= startSeconds + expiresIn;
    }

    /**
     * Null, empty or non-numeric text gives 0, and surrounding spaces are trimmed, so " 7200 "
     * gives 7200. A negative number passes through, and the callers then treat it as expired.
     */
    private static long parseSeconds(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
