/*
 * Reports mini player usage to Google Analytics through the shared GoogleAnalyticsTracker
 * instance, every event under the "MINI PLAYER" category at full sampling. Most events are
 * labelled with the analytics name of the current playlist, read from the MusicStreamPlayer
 * singleton at the moment of each call. Session events are filtered before sending so that outlier
 * sessions are not recorded.
 */
package com.sonyericsson.trackid.musicminiplayer;

import android.text.TextUtils;

import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

import java.util.concurrent.TimeUnit;

public class Analytics {
    public static void trackShowMiniPlayer() {

        StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();

        // With no playlist loaded nothing is sent, so a start without a playlist leaves no event.
        if (playList != null) {
            analytics().trackEvent("MINI PLAYER", "START", getPlayListName(),
                    getPlayListSize(),
                    SamplingProbabilities.SAMPLE_100_PERCENT);

        }
    }

    public static void trackStopMiniPlayer(int playCount, long playTimeMilliseconds) {

        StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();

        if (playList != null) {
            // toSeconds truncates, so 90500 ms becomes 90, and anything under 1000 ms becomes 0
            // and is dropped by the check below.
            int playTimeSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(playTimeMilliseconds);
            // Only sessions from 1 up to 3599 seconds with fewer than 100 songs are recorded, and
            // then both events are sent with the same label.
            if (playTimeSeconds > 0 && playTimeSeconds < TimeUnit.HOURS.toSeconds(1)
                    && playCount < 100) {

                GoogleAnalyticsTracker analytics = analytics();

                analytics.trackEvent("MINI PLAYER", "SESSION SONG COUNT", getPlayListName(),
                        playCount,
                        SamplingProbabilities.SAMPLE_100_PERCENT);

                analytics.trackEvent("MINI PLAYER", "SESSION PLAY TIME (SEC)", getPlayListName(),
                        playTimeSeconds,
                        SamplingProbabilities.SAMPLE_100_PERCENT);
            }
        }
    }

    /**
     * The button helpers send no value and, unlike the session events, are sent even with no
     * playlist loaded, in which case their label is blank.
     */
    static void trackPlayButton() {
        trackMiniPlayerButton("PLAY BUTTON");
    }

    static void trackPauseButton() {
        trackMiniPlayerButton("PAUSE BUTTON");
    }

    static void trackPrevButton() {
        trackMiniPlayerButton("PREV BUTTON");
    }

    static void trackNextButton() {
        trackMiniPlayerButton("NEXT BUTTON");
    }

    static void trackPauseBufferingButton() {
        trackMiniPlayerButton("LOADING BUTTON");
    }

    static void trackOpenTrackDetails() {
        analytics().trackEvent("MINI PLAYER", "GO TO TRACK DETAILS", getPlayListName(),
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackPlaySuccess(String spotifyHref, boolean playSuccess) {
        // Reported only when a Spotify link was given; the outcome is sent as a rate event whose
        // boolean marks success or failure, with no playlist label.
        if (!TextUtils.isEmpty(spotifyHref)) {
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            tracker.trackRateEvent("MINI PLAYER", "PLAY SUCCESS", "spotify", playSuccess,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }

    private static void trackMiniPlayerButton(String buttonName) {
        analytics().trackEvent("MINI PLAYER", buttonName, getPlayListName(),
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    private static String getPlayListName() {
        String playListName = "";

        StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();

        if (playList != null) {
            playListName = playList.analyticsPlaylistName();
        }

        return playListName;
    }

    private static int getPlayListSize() {
        // -1 marks that no playlist was loaded, as distinct from a loaded but empty one of size 0.
        int playListSize = -1;

        StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();

        if (playList != null) {
            playListSize = playList.size();
        }

        return playListSize;
    }

    private static GoogleAnalyticsTracker analytics() {
        return GoogleAnalyticsTracker.getInstance();
    }
}
