/*
 * Lets callers test a collection or map that may be null with one call; both overloads answer
 * alike for null and for size zero.
 */
package com.callatro.sig.mesh.util;

import java.util.Collection;
import java.util.Map;

/**
 * null counts as empty.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
