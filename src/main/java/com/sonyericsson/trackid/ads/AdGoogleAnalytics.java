package com.sonyericsson.trackid.ads;

import android.os.SystemClock;

import com.velnenor.trackidcommon.analytics.Constants;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Analytics of one ad placement of a {@link TrackIdAdView}: the load success rate, the time from
 * the request to the loaded ad, and how long a loaded ad was shown.
 */
class AdGoogleAnalytics {
    private static final String ACTION_LOAD = "LOAD";
    private static final String ACTION_WINDOW_CLOSED = "WINDOW CLOSED";

    private final String mAdId;
    private final long mCreatedAt;
    private long mLoadedAt;

    AdGoogleAnalytics(String adId) {
        mAdId = adId;
        mCreatedAt = SystemClock.elapsedRealtime();
    }

    /**
     * @param ad name of the ad network that delivered the ad
     */
    void trackAdLoadedSuccessfully(String ad) {
        mLoadedAt = SystemClock.elapsedRealtime();
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackRateEvent(Constants.ADS_CATEGORY_RATE, ACTION_LOAD, ad, true);
        tracker.trackTimingEvent(Constants.ADS_CATEGORY_LATENCY, mLoadedAt - mCreatedAt,
                ACTION_LOAD, ad, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    void trackAdFailedToLoad() {
        GoogleAnalyticsTracker.getInstance().trackRateEvent(Constants.ADS_CATEGORY_RATE,
                ACTION_LOAD, mAdId, false);
    }

    /**
     * Sends the time a loaded ad was shown, in seconds; 0 if none was loaded.
     */
    void trackAdWindowClosed() {
        long shownSeconds = mLoadedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - mLoadedAt) / 1000;
        GoogleAnalyticsTracker.getInstance().trackEvent(Constants.ADS_CATEGORY_GENERAL,
                ACTION_WINDOW_CLOSED, mAdId, shownSeconds,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
