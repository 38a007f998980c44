/*
 * Static helpers that send playlist events through the shared analytics tracker instance, each
 * sampled at 100 percent. Opening and following pass the caller's status string as the action and
 * the playlist id as the label. Click, connect and result events use a fixed category and action,
 * with the follow direction as the label.
 */
package com.sonyericsson.trackid.playlist;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

public class PlaylistAnalytics {

    public static void trackPlaylistOpened(String followingStatus, String playlistId) {
        GoogleAnalyticsTracker.getInstance().trackEvent("PLAYLIST OPEN", followingStatus,
                playlistId, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackPlaylistFollow(String followed, String playlistId) {
        GoogleAnalyticsTracker.getInstance().trackEvent("PLAYLIST FOLLOW", followed,
                playlistId, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackFollowClick(boolean follow) {
        GoogleAnalyticsTracker.getInstance().trackEvent("PLAYLIST", "CLICK",
                follow ? "FOLLOW" : "UNFOLLOW" , SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackFollowConnect() {
        GoogleAnalyticsTracker.getInstance().trackEvent("PLAYLIST", "CONNECT",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Sent as a rate event, so the success flag travels beside the FOLLOW or UNFOLLOW label
     * instead of being written into the strings.
     */
    public static void trackFollowResult(boolean follow, boolean success) {
        GoogleAnalyticsTracker.getInstance().trackRateEvent("PLAYLIST", "RESULT",
                follow ? "FOLLOW" : "UNFOLLOW" , success, SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
