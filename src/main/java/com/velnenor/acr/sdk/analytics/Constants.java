/*
 * Holds fixed names for analytics events, grouped by a header comment per topic: mostly category,
 * action and label strings, plus the RETRY_LIMIT count. The history and network values are read by
 * ApplicationSessionEvents, which passes them as category and action to trackEvent with a label
 * from GoogleAnalyticsIntervals and a numeric value. Values are compared and sent exactly as
 * written, so changing one changes what the server receives.
 */
package com.velnenor.acr.sdk.analytics;

/**
 * Constants used for logging events to the server.
 */
public class Constants {
    /** The maximum number of retries before the retry strategy stops */
    public static final int RETRY_LIMIT = 60;

    /** The state of the analytics build */
    public static final String DEBUG = "debug";
    /**
     * DEBUG and RELEASE are the two build-state names; nothing in this class chooses between them.
     */
    public static final String RELEASE = "release";

    /** Ads analytics */
    public static final String ADS_CATEGORY_LATENCY = "ADS-LATENCY";
    public static final String ADS_CATEGORY_RATE = "ADS-RATE";
    public static final String AD_FAILED_USER_EXIT = "AD-FAILED-USER-EXIT";
    public static final String AD_PENDING_SEARCH = "PENDING-SEARCH";
    public static final String AD_PUBMATIC = "AD-PUBMATIC";
    public static final String AD_FAN = "AD-FAN";

    /** Analytics warnings */
    public static final String CATEGORY_ANALYTICS_WARNINGS = "ANALYTICS - WARNINGS";
    public static final String AD_FAILED = "AD-FAILED";
    public static final String UNKNOWN_IXDAVAN_ERROR = "UNKNOWN-IXDAVAN-ERROR";
    public static final String GA_HITS = "GA-HITS";
    public static final String LATENCY_OUT_OF_BOUNDS = "LATENCY-OUT-OF-BOUNDS";
    public static final String FULL_THREADPOOL = "FULL-THREADPOOL";

    /** Match analytics */
    public static final String CATEGORY_MATCH_RATE_SERVICE = "MATCH RATE - SERVICE";
    public static final String CATEGORY_MATCH_RATE_IXDAVAN = "MATCH RATE - IXDAVAN";
    public static final String MATCH = "MATCH";
    public static final String NO_MATCH = "NO-MATCH";
    public static final String NO_MATCH_ONE_BLOCK = "NO-MATCH-ONE-BLOCK";
    public static final String ONE_BLOCK = "ONE-BLOCK";
    public static final String TWO_BLOCKS_RETRY = "TWO-BLOCKS-RETRY";
    public static final String MATCH_ONE_BLOCK = "MATCH-ONE-BLOCK";

    /** Performance analytics */
    public static final String CATEGORY_LATENCY_BETWEEN_TRIES = "LATENCY-BETWEEN-TRIES";
    /**
     * Unlike the other values, CATEGORY_MATCH_RETRY and TRY end in a hyphen, so text joined
     * directly after them is separated by that hyphen without adding one.
     */
    public static final String CATEGORY_MATCH_RETRY = "MATCH-RETRY-";
    public static final String TRY = "TRY-";
    public static final String CATEGORY_MATCH_KARAOKE = "MATCH-KARAOKE";
    public static final String HARD_LIMIT_REACHED = "HARD-LIMIT-REACHED";
    public static final String CATEGORY_PERFORMANCE_IXDAVAN = "PERFORMANCE - IXDAVAN";
    public static final String ERROR = "ERROR";
    public static final String REC_STARTED = "REC-STARTED";
    public static final String SILENCE = "SILENCE";
    public static final String NO_NETWORK = "NO-NETWORK";
    public static final String TWO_BLOCKS = "TWO-BLOCKS";
    public static final String CANCEL = "CANCEL";
    public static final String CATEGORY_PERFORMANCE_USER = "PERFORMANCE - USER";
    public static final String CATEGORY_MATCH_VARIOUS_ARTISTS = "MATCH-VARIOUS-ARTISTS";
    public static final String CATEGORY_MATCH_RETRY_ARTIST = "MATCH-RETRY-ARTIST";
    public static final String CATEGORY_MATCH_RETRY_TRACK = "MATCH-RETRY-TRACK";
    public static final String CATEGORY_MATCH_RETRY_ALBUM = "MATCH-RETRY-ALBUM";
    public static final String AD_TRACK_DETAILS = "TRACK-DETAILS";

    /** History analytics */
    public static final String HISTORY_CATEGORY = "HISTORY";
    /**
     * DEPTH is sent only once setHistorySize has stored a size of zero or more. The value is that
     * size, and the label is its interval from getHistoryInterval.
     */
    public static final String HISTORY_SIZE_EVENT = "DEPTH";
    /**
     * SCROLL and OPEN are sent at service close with the deepest index reached, only for 0 to 999,
     * and that index is reset to -1 after sending.
     */
    public static final String HISTORY_ACTION_SCROLL_TO_ITEM = "SCROLL";
    public static final String HISTORY_ACTION_OPEN_ITEM = "OPEN";

    /** Network consumption analytics */
    public static final String NETWORK_CATEGORY = "NETWORK USAGE";
    /**
     * TOTAL is sent at service close for usage from 0 to 50 MiB since the last baseline. STARTUP
     * is sent by the timer task 2000 ms after startup tracking begins, only for usage from 0 to 5
     * MiB.
     */
    public static final String NETWORK_ACTION_TOTAL = "TOTAL";
    public static final String NETWORK_ACTION_STARTUP = "STARTUP";
}
