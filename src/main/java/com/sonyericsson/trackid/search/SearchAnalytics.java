/*
 * Static helpers that report text-search events and timings to the shared Google Analytics
 * tracker, all under one category and sampled at 100 percent. The search rows, the header and the
 * loader in this package call them.
 */
package com.sonyericsson.trackid.search;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

public class SearchAnalytics {

    private static final String SEARCH = "SEARCH";
    private static final String SELECT_ALBUM = "SELECT-ALBUM";
    private static final String CATEGORY = "MUSIC TEXT SEARCH";
    private static final String SELECT_ARTIST = "SELECT-ARTIST";
    private static final String SELECT_TRACK = "SELECT-TRACK";
    private static final String SEARCH_TOTAL = "SEARCH-TOTAL";
    private static final String NETWORK_LATENCY = "SEARCH-NETWORK-LATENCY";

    public static void trackSearchStarted() {
        GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, SEARCH,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackAlbumOpened() {
        GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, SELECT_ALBUM,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackArtistOpened() {
        GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, SELECT_ARTIST,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackTrackOpened() {
        GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, SELECT_TRACK,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * The caller supplies the action; the search header passes MORE-ARTISTS, MORE-ALBUMS or
     * MORE-TRACKS.
     */
    public static void trackMoreOpened(String actionString) {
        GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, actionString,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Records the total time read from the search response as a timing under SEARCH-TOTAL with an
     * empty label.
     */
    public static void trackTotalLatency(int milliseconds) {
        GoogleAnalyticsTracker.getInstance().trackTimingEvent(
                CATEGORY,
                milliseconds,
                SEARCH_TOTAL, "", SamplingProbabilities.SAMPLE_100_PERCENT
        );
    }

    /**
     * Takes a long, unlike trackTotalLatency, because the loader measures it as a difference of
     * System.currentTimeMillis values.
     */
    public static void trackNetworkLatency(long milliseconds) {
        GoogleAnalyticsTracker.getInstance().trackTimingEvent(
                CATEGORY,
                milliseconds,
                NETWORK_LATENCY, "", SamplingProbabilities.SAMPLE_100_PERCENT
        );
    }
}
