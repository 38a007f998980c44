/*
 * Keeps recent search strings in one process-wide list, newest first and capped at ten, loaded
 * from SharedPreferences when the class is first used. Each add or remove rewrites the whole list
 * to preferences as one serialized string, then calls onChanged on the registered listeners. All
 * state is static, so every caller shares the same list and listeners.
 */
package com.sonyericsson.trackid.search;

import android.content.Context;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.StringArraySerializer;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistory {

    /**
     * Zero-length array that only gives toArray its element type.
     */
    private static final String[] CAST_ARRAY = new String[0];
    private static final int MAX_HISTORY_ELEMENTS = 10;
    private static final String SHARED_PREFS_SEARCH_HISTORY = "shared-prefs-search-history";
    private static final String SHARED_PREFS_SEARCH_HISTORY_KEY = "shared-prefs-search-history";
    /**
     * Loaded during class initialization, so the application context must already exist the first
     * time this class is touched.
     */
    private static final ArrayList<String> sSearchHistory = load();
    private static final ArrayList<Listener> sListeners = new ArrayList<Listener>();

    public interface Listener {
        void onChanged();
    }

    public static void addListener(Listener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        if (listener != null) {
            sListeners.remove(listener);
        }
    }

    /**
     * Returns the live list, so readers see later changes without calling again.
     */
    public static List<String> get() {
        return sSearchHistory; // No modification to be made to this!
    }

    public static void add(String search) {
        // if we already have the same search, remove it and add the search at the top again instead
        if (sSearchHistory.contains(search)) {
            sSearchHistory.remove(search);
        }
        sSearchHistory.add(0, search);

        // make sure we truncate the history so it does not grow too big
        while (sSearchHistory.size() > MAX_HISTORY_ELEMENTS) {
            sSearchHistory.remove(sSearchHistory.size() - 1);
        }

        String serializedList = StringArraySerializer.serialize(sSearchHistory.toArray(CAST_ARRAY));
        // apply() writes in the background; the in-memory list is already updated, so readers see
        // the change at once.
        TrackIdApplication.getAppContext()
                .getSharedPreferences(SHARED_PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).edit()
                .putString(SHARED_PREFS_SEARCH_HISTORY_KEY, serializedList).apply();
        for (Listener listener : sListeners) {
            listener.onChanged();
        }

        for (Listener listener : sListeners) {
            listener.onChanged();
        }

    }

    /**
     * searchIndex is a position in the list returned by get(); an out-of-range index makes
     * ArrayList throw before anything is saved or any listener runs.
     */
    public static void remove(int searchIndex) {
        sSearchHistory.remove(searchIndex);
        String serializedList = StringArraySerializer.serialize(sSearchHistory.toArray(CAST_ARRAY));
        TrackIdApplication.getAppContext()
                .getSharedPreferences(SHARED_PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).edit()
                .putString(SHARED_PREFS_SEARCH_HISTORY_KEY, serializedList).apply();
        for (Listener listener : sListeners) {
            listener.onChanged();
        }
    }


    private static ArrayList<String> load() {
        String serializedList = TrackIdApplication.getAppContext()
                .getSharedPreferences(SHARED_PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(SHARED_PREFS_SEARCH_HISTORY_KEY, null);
        return StringArraySerializer.deserialize(serializedList);
    }

}
