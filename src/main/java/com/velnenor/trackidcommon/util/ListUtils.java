/*
 * Gives null-safe emptiness checks for collections and maps, where null counts as empty, and dumps
 * a list to Log.d one item per line; a null list logs just "null".
 */
package com.velnenor.trackidcommon.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on lists and maps.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static void print(List<?> list) {
        if (list == null) {
            Log.d("null");
            return;
        }
        // String.valueOf lets null items print as "null" instead of throwing.
        for (Object item : list) {
            Log.d(String.valueOf(item));
        }
    }
}
