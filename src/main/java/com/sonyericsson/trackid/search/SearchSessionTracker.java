package com.sonyericsson.trackid.search;

/**
 * Tracks whether a search session is ongoing so that the search started event
 * is reported once when the session ends.
 */
public class SearchSessionTracker {

    /**
     * Shared by every caller in the process; each end() reports at most once per begin().
     */
    private static boolean sHasStarted;

    /**
     * Marks the search session as started.
     */
    public static void begin() {
        sHasStarted = true;
    }

    /**
     * Reports the search started event if a session was begun, then resets the session.
     */
    public static void end() {
        if (sHasStarted) {
            SearchAnalytics.trackSearchStarted();
            // Cleared only after reporting, so a second end() without a new begin() reports
            // nothing.
            sHasStarted = false;
        }
    }
}
