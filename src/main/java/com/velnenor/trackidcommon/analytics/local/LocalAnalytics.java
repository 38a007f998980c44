package com.velnenor.trackidcommon.analytics.local;

import com.velnenor.trackidcommon.util.Log;

/**
 * This class provides functionality to keep track of any local analytics that is
 * wanted to keep along the session. The information will be stored as shared preferences
 * and its name will be used as the key.
 *
 */
public class LocalAnalytics {

    /**
     * Each key names its own preferences file holding a running count and sum, so match rate and
     * latency never mix.
     */
    private static final String USER_LATENCY = "user.latency";
    private static final String USER_MATCH_RATE = "user.match.rate";

    private LocalAnalytics() {

    }

    /**
     * Track a user match rate. A match is stored as 100 and no match as 0.
     *
     * @param match boolean to handle a need for match or not.
     */
    public static void trackUserMatchRate(boolean match) {
        Log.d("trackUserMatchRate, match ? " + match);
        trackRate(USER_MATCH_RATE, match);
    }

    /**
     * Track user latency.
     *
     * @param latencyMs the measured latency in ms.
     */
    public static void trackUserLatency(long latencyMs) {
        Log.d("trackUserTiming, latency (ms) = " + latencyMs);
        trackTiming(USER_LATENCY, latencyMs);
    }

    /**
     * @return the mean value of the user match rate (in the shared preferences).
     */
    public static float getUserMatchRateMean() {
        float userMatchRate = getMeanValue(USER_MATCH_RATE);
        // With no samples the stored sum and count are both 0, so the mean is 0/0 = NaN and 0 is
        // returned instead.
        return zeroIfNaN(userMatchRate);
    }

    /**
     * @return the mean user latency value from that has been tracked so far.
     */
    public static float getUserLatencyMean() {
        float userLatency = getMeanValue(USER_LATENCY);
        // Same empty case as the match rate: no recorded latency gives 0.
        return zeroIfNaN(userLatency);
    }

    /**
     * Number of samples stored so far. It is a float because the count is persisted with putFloat.
     */
    public static float getUserMatchRateAmount() {
        return getAmount(USER_MATCH_RATE);
    }

    public static float getUserLatencyAmount() {
        return getAmount(USER_LATENCY);
    }

    /**
     * Logging and storing a rate, i.e. 0 or 100.
     *
     * @param name used as key when storing the rate in shared preferences.
     * @param rate the rate that shall be saved in shared preferences.
     */
    private static void trackRate(String name, boolean rate) {
        // Using 0 or 100 makes the mean a percentage; for example, 3 matches out of 4 gives 75.
        float value = (rate) ? 100 : 0;
        Log.d("trackRate(" + name + ", " + value + ")");
        LocalAnalyticsSharedPrefs.save(name, value);
    }

    /**
     * logging and storing a timing value in ms.
     *
     * @param name  the name (which will be a key when storing in shared preferences).
     * @param value the value to be measured.
     */
    private static void trackTiming(String name, long value) {
        Log.d("trackTiming(" + name + ", " + value + ")");
        // The long latency is widened to float when saved, so very large values lose precision.
        LocalAnalyticsSharedPrefs.save(name, value);
    }

    /**
     * @param name the key to return Mean value that was previously stored in the shared prefs.
     * @return the mean value from the provided key.
     */
    private static float getMeanValue(String name) {
        return LocalAnalyticsSharedPrefs.getMeanValue(name);
    }

    private static float getAmount(String name) {
        return LocalAnalyticsSharedPrefs.getAmount(name);
    }

    /**
     * Dividing by zero might result in NaN.
     *
     * @param toCheck the float value that shall be checked.
     * @return the float value that might have been replaced by a 0 if it was NaN.
     */
    private static float zeroIfNaN(float toCheck) {
        if (Float.isNaN(toCheck))
            return 0;
        else
            return toCheck;
    }
}
