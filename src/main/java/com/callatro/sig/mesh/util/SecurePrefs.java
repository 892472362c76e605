/*
 * Stores strings, ints, longs and booleans in one private SharedPreferences file, encrypting both
 * the key and the value with Crypto before writing and decrypting the value on read. Every type is
 * saved as an encrypted string and parsed back by the matching getter, so an entry must be read as
 * the type it was written with.
 */
package com.callatro.sig.mesh.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.callatro.sig.mesh.util.crypto.Crypto;

/**
 * Secure preferences class, using encryption to store encrypted KEY-VALUE preferences data.
 */
public class SecurePrefs {
    /**
     * Read on every call, so every method uses whichever file name it holds at that moment.
     */
    public static String prefsName = "security_eLink_spf";

    /**
     * Also used for values. A read finds an entry only if encrypt returns the same text for the
     * same key each time, because lookups re-encrypt the key and match it against stored names.
     */
    private static String encryptKey(Context context, String key) {
        return Crypto.getInstance(context).encrypt(key);
    }

    private static String decryptValue(Context context, String value) {
        return Crypto.getInstance(context).decrypt(value);
    }

    public static void putString(Context context, String key, String newValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(encryptKey(context, key), encryptKey(context, newValue));
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no result.
        editor.apply();
    }

    public static String getString2(Context context, String key) {
        // Returns an empty string when the key is absent.
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A null result means the encrypted key was never stored, so the default is returned
        // without decrypting.
        String encryptedValueByKey = prefs.getString(encryptKey(context, key), null);
        if (encryptedValueByKey != null) {
            return decryptValue(context, encryptedValueByKey);
        } else {
            return defaultValue;
        }

    }

    public static void putInt(Context context, String key, int newValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(encryptKey(context, key), encryptKey(context, Integer.toString(newValue)));
        editor.apply();
    }

    public static int getInt(Context context, String key) {
        // -1 also stands for a missing entry, so a stored -1 cannot be told apart from an absent
        // key.
        return getIntWithDefault(context, key, -1);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String encryptedValueByKey = prefs.getString(encryptKey(context, key), null);
        if (encryptedValueByKey != null) {
            // A stored value that does not decrypt to a decimal integer, such as an entry written
            // by putBoolean, makes parseInt throw NumberFormatException.
            return Integer.parseInt(decryptValue(context, encryptedValueByKey));
        } else {
            return defaultValue;
        }

    }

    public static void putLong(Context context, String key, long newValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(encryptKey(context, key), encryptKey(context, Long.toString(newValue)));
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        return getLongWithDefault(context, key, -1L);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String encryptedValueByKey = prefs.getString(encryptKey(context, key), null);
        if (encryptedValueByKey != null) {
            // As in getIntWithDefault, a non-numeric stored value makes parseLong throw.
            return Long.parseLong(decryptValue(context, encryptedValueByKey));
        } else {
            return defaultValue;
        }

    }

    public static void putBoolean(Context context, String key, boolean newValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(encryptKey(context, key), encryptKey(context, Boolean.toString(newValue)));
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String encryptedValueByKey = prefs.getString(encryptKey(context, key), null);
        if (encryptedValueByKey != null) {
            // parseBoolean returns true only for "true" in any letter case, so any other decrypted
            // text reads as false rather than failing.
            return Boolean.parseBoolean(decryptValue(context, encryptedValueByKey));
        } else {
            return defaultValue;
        }

    }
}
