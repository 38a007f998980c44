package com.sonyericsson.trackid.activity.tracking;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * This Class is used as the Google Analytics Class for the First Usage Hint feature.
 *
 */
public class FirstUseAnalytics {

    /**
     * Event category shared by every button on the first-use hint.
     */
    private static final String HAVE_MUSIC = "HAVE_MUSIC";

    /**
     * Logs all button taps
     * @param name The name of the action, e.g. YES/NOT_NOW/DISCOVER
     */
    public static void buttonClicked(String name) {
        // Sampled at 100 percent, so every tap is sent.
        GoogleAnalyticsTracker.getInstance().trackEvent(HAVE_MUSIC, name,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
