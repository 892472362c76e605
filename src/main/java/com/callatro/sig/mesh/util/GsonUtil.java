/*
 * Wraps one shared Gson instance for reading and writing JSON. A Gson instance can safely be
 * shared between threads.
 */
package com.callatro.sig.mesh.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
