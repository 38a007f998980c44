package com.velnenor.acr.sdk.analytics.local;

import android.content.Context;

import com.velnenor.acr.sdk.util.Log;

/**
 * This Local Analytics class uses Shared Preferences internally.
 */
public class LocalAnalytics {
    private static final String TAG = LocalAnalytics.class.getSimpleName();

    private static final String USER_MATCH_RATE = "user.match.rate";
    private static final String USER_LATENCY = "user.latency";

    /**
     * Prevents creating an instance of this class
     */
    private LocalAnalytics() {
    }

    /**
     * Initializes shared preferences used for local analytics.
     */
    public static void initialize(Context appContext) {
        LocalAnalyticsSharedPrefs.initialize(appContext);
    }

    /**
     * Tracks user "match" or "no match".
     * The mean (avg) is saved in local shared preferences.
     */
    public static void trackUserMatchRate(boolean matched) {
        trackRate(USER_MATCH_RATE, matched);
    }

    /**
     * Tracks user recognition latency. Shared preferences are used to compute
     * a mean of the data inside this module.
     */
    public static void trackUserLatency(long timeInMs) {
        trackTiming(USER_LATENCY, timeInMs);
    }

    /**
     * Returns the user match rate mean stored in shared preferences
     */
    public static float getUserMatchRateMean() {
        return getMeanValue(USER_MATCH_RATE);
    }

    /**
     * Returns the user latency mean stored in shared preferences
     */
    public static float getUserLatencyMean() {
        return getMeanValue(USER_LATENCY);
    }

    /**
     * Returns the user latency amount stored in shared preferences
     */
    public static float getUserLatencyAmount() {
        return getAmount(USER_LATENCY);
    }

    /**
     * Returns the user match rate amount stored in shared preferences
     */
    public static float getUserMatchRateAmount() {
        return getAmount(USER_MATCH_RATE);
    }

    private static void trackRate(String eventName, boolean matched) {
        float value = matched ? 100 : 0;
        Log.d(TAG, "trackRate(" + eventName + ", " + value + ")");
        LocalAnalyticsSharedPrefs.save(eventName, value);
    }

    private static void trackTiming(String eventName, long value) {
        Log.d(TAG, "trackTiming(" + eventName + ", " + value + ")");
        LocalAnalyticsSharedPrefs.save(eventName, value);
    }

    private static float getMeanValue(String eventName) {
        return LocalAnalyticsSharedPrefs.getMeanValue(eventName);
    }

    private static float getAmount(String eventName) {
        return LocalAnalyticsSharedPrefs.getAmount(eventName);
    }
}
