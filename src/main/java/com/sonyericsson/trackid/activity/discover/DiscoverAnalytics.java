/*
 * Sends Discover-screen click events to Google Analytics under the DISCOVER category. The action
 * is MORE for more-buttons and OPEN for item clicks, the caller's event name is the label, and
 * each event is sampled at 100 percent.
 */
package com.sonyericsson.trackid.activity.discover;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Methods for tracking analytics events on Discover screen.
 */
public class DiscoverAnalytics {

    public static void moreButtonClicked(String eventName) {
        GoogleAnalyticsTracker.getInstance().trackEvent("DISCOVER",
                "MORE",
                eventName,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void itemClicked(String eventName) {
        GoogleAnalyticsTracker.getInstance().trackEvent("DISCOVER",
                "OPEN",
                eventName,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
