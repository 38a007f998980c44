package com.sonyericsson.trackid.search;

import java.util.ArrayList;

/**
 * Process-wide holder of the current search query. Listeners are told when it changes.
 */
public final class SearchString {

    private static final ArrayList<Listener> sListeners = new ArrayList<Listener>();
    private static String sSearchString = "";

    public interface Listener {
        void onChanged(String query);
    }

    private SearchString() {
    }

    public static void addListener(Listener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        sListeners.remove(listener);
    }

    /**
     * @return The current query, never null.
     */
    public static String get() {
        return sSearchString;
    }

    /**
     * Sets the query. Listeners are only told when it differs from the current one, so setting
     * the same text again starts no new search. Null counts as empty.
     */
    public static void set(String query) {
        String newQuery = query != null ? query : "";
        if (!newQuery.equals(sSearchString)) {
            sSearchString = newQuery;
            // A copy, so a listener may remove itself while being told.
            for (Listener listener : new ArrayList<Listener>(sListeners)) {
                listener.onChanged(newQuery);
            }
        }
    }

    /**
     * @return True when every letter of the query is a Latin letter; digits, spaces and
     * punctuation do not count.
     */
    public static boolean isLatin() {
        for (int i = 0; i < sSearchString.length(); i++) {
            char c = sSearchString.charAt(i);
            if (Character.isLetter(c)) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                if (block != Character.UnicodeBlock.BASIC_LATIN
                        && block != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                        && block != Character.UnicodeBlock.LATIN_EXTENDED_A
                        && block != Character.UnicodeBlock.LATIN_EXTENDED_B
                        && block != Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL) {
                    return false;
                }
            }
        }
        return true;
    }
}
