/*
 * Reports one analytics rate event per preview, marking it successful only when the played time
 * reached the requested play time, tagged with the preview provider's name and sampled at 100
 * percent.
 */
package com.sonyericsson.trackid.live.music;

import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

/**
 * Audio analytic methods.
 */
public class AudioAnalytics {

    static void trackPreview(long requestedPlayTimeMSec, int playedMs, String href) {
        String providerName = MusicProvider.getPreviewProvider();
        boolean successfullyPlayed = true;
        // Any shortfall counts as a failure: with 10000 ms requested, 9800 ms played gives false,
        // and a track that never played reports 0 and also fails.
        if (playedMs < requestedPlayTimeMSec) {
            successfullyPlayed = false;
            Log.d("Failed to play: " + href);
        }
        GoogleAnalyticsTracker.getInstance().trackRateEvent(
                "LIVE",
                "PRE LISTEN",
                providerName,
                successfullyPlayed,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

}
