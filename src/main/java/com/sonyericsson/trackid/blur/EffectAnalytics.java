package com.sonyericsson.trackid.blur;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Utility handling the timing event tracking for the blur effect.
 */
public class EffectAnalytics {

    /**
     * Tracks the time for the blur effect job.
     *
     * @param actionType what kind of action (BLUR)
     * @param timeMillis the actual time in ms
     */
    public static void time(final String actionType, final long timeMillis) {
        // Sent with 10 percent sampling, so only about one in ten timings reaches analytics.
        GoogleAnalyticsTracker.getInstance().trackTimingEvent(
                "EFFECT", timeMillis, "PREPARED", actionType,
                SamplingProbabilities.SAMPLE_10_PERCENT);
    }

}
