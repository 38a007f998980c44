/*
 * Keeps a persisted map from hidden card ids to expiry times in milliseconds. Expired ids are
 * dropped only when the class loads, and contains checks presence, not time, so an id stays hidden
 * until the next load after it expires. Each change is written back to storage.
 */
package com.sonyericsson.trackid.flux;

import com.sonyericsson.trackid.util.Storage;
import com.velnenor.trackidcommon.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class HiddenCards {
    private static final String FILE_NAME = "hidden-cards-ids";
    private static final long DEFAULT_EXPIRATION = TimeUnit.DAYS.toMillis(30);
    private static Map<String, Long> sIds;

    static {
        sIds = loadIds();
        Log.d(sIds.toString());
        long now = System.currentTimeMillis();
        Set<String> ids = sIds.keySet();
        for (String id : ids) {
            long validUntil = sIds.get(id);
            if (validUntil < now) {
                sIds.remove(id);
            }
        }
        saveIds();
        Log.d(sIds.toString());
    }

    public static void add(String id, long validUntil) {
        // A validUntil of zero or less means thirty days from now.
        long until = validUntil <= 0 ? System.currentTimeMillis() + DEFAULT_EXPIRATION : validUntil;
        sIds.put(id, until);
        saveIds();
    }

    public static boolean contains(String id) {
        return sIds.containsKey(id);
    }

    public static void reset() {
        sIds = new ConcurrentHashMap<String, Long>();
        saveIds();
    }

    @SuppressWarnings("unchecked")
    private static Map<String,Long> loadIds() {
        Map<String, Long> ids;
        Object obj = Storage.getObject(FILE_NAME);
        // Any stored Map is copied into a ConcurrentHashMap, so the static block can remove
        // entries while iterating the key set.
        if (obj instanceof Map) {
            ids = new ConcurrentHashMap<String,Long>((Map<String,Long>)obj);
        } else {
            Log.e(obj == null ? "No stored ids" : "Wrong type of object");
            ids = new ConcurrentHashMap<String,Long>();
        }
        return ids;
    }

    private static void saveIds() {
        Storage.putObject(sIds, FILE_NAME);
    }
}
