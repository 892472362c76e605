/*
 * Holds two fixed Base64 strings behind getters and decodes Base64 text into bytes with Android's
 * DEFAULT flags.
 */
package com.callatro.sig.mesh.util;

import android.util.Base64;

public class CryptoUtils {

    private static final String secondaryKey = "ODkyYmQxN2QxZTZlZjk1ZWEwOTZmZGFmNmZhMDdjNTk9";
    private static final String primaryKey = "MDA5ZDdjZGQwMmNlYjI5Mjg3MmY4NmFjN2RhZTg4NDE=";

    public static String getPrimaryKey() {
        return primaryKey;
    }

    public static String getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * Android's Base64 decoder throws IllegalArgumentException on malformed input.
     */
    public static byte[] decodeBase64(String input) throws Exception {
        return Base64.decode(input, Base64.DEFAULT);
    }

}
