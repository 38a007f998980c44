/*
 * Sends lyrics analytics events. Each call reports one event in category LYRICS, with action
 * WHITE-LISTED or BLACK-LISTED, the caller's label and 100 percent sampling.
 */
package com.sonyericsson.trackid.lyrics;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

public class Analytics {
    private static GoogleAnalyticsTracker sGoogleAnalytics;
    static {
        // The tracker is taken once, when the class loads, so every call reports through the same
        // instance.
        sGoogleAnalytics = GoogleAnalyticsTracker.getInstance();
    }

    public static void trackWhiteListedDomain(String label) {
        sGoogleAnalytics.trackEvent("LYRICS", "WHITE-LISTED", label, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackBlackListedDomain(String label) {
        sGoogleAnalytics.trackEvent("LYRICS", "BLACK-LISTED", label, SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
