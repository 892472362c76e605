/*
 * Formats the phone's clock as text, either the current moment or a given millisecond value,
 * always in the default time zone.
 */
package com.callatro.sig.mesh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Local date and time, e.g. "2019-03-08 14:05:09".
     */
    public static String currentDateTimeString() {
        // A new SimpleDateFormat on each call, because one instance must not be shared between
        // threads; Locale.US keeps the digits and separators ASCII in every language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Local time of day down to the millisecond, e.g. "14:05:09.123".
     */
    public static String formatMillis(long millis) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /**
     * Milliseconds since the epoch by the phone's clock.
     */
    public static long getLocalTimeMillis() {
        return System.currentTimeMillis();
    }
}
