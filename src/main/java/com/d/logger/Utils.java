/*
 * Static helpers for the logger classes: checks for empty and null values, a throwable's stack
 * trace as text, and any object as a log string. The private constructor keeps the class from
 * being instantiated.
 */
package com.d.logger;

import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Small helpers of the logger.
 */
final class Utils {

    private Utils() {
    }

    static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Throws NullPointerException for a null reference, otherwise returns it.
     */
    static <T> T checkNotNull(@Nullable T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Prints the trace into an in-memory writer and returns the text; null gives an empty string.
     * The flush makes sure buffered output reaches the StringWriter before it is read.
     */
    static String getStackTraceString(@Nullable Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * null prints as "null"; an object array prints its elements, nested arrays included.
     */
    static String toLogString(@Nullable Object object) {
        // deepToString covers only Object[]; a primitive array such as int[] is not an Object[]
        // and goes through String.valueOf.
        return object instanceof Object[] ? Arrays.deepToString((Object[]) object) : String.valueOf(object);
    }
}
