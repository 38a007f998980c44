package com.sonyericsson.trackid.insights;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Analytics to track insights details.
 */
public class InsightsAnalytics {

    /**
     * Track when early tracker view is shown.
     */
    public static void trackEarlyTracker() {
        // Sent at full sampling so every time the early tracker view is shown gets counted.
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS", "early tracker", SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Track when share from early tracker is pressed.
     */
    public static void trackEarlyTrackerShare() {
        // Uses the same category as the view event, so shows and shares can be compared.
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS", "early tracker share", SamplingProbabilities.SAMPLE_100_PERCENT);
    }

}
