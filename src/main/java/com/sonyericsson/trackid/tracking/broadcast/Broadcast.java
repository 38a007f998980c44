/*
 * Turns recognition events into intents sent through LocalBroadcast, with one static method for
 * each state. Each method builds an intent with an action from Broadcasts and, for some states,
 * one extra. match attaches the TrackingResult. In debug builds it also sends an app-wide
 * broadcast that puts the recognised fields next to a stored Track. Decibel updates reuse one
 * shared intent and overwrite its level each time. pendingSearch sends the fingerprint as UTF-8
 * bytes.
 */
package com.sonyericsson.trackid.tracking.broadcast;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sonyericsson.trackid.broadcast.LocalBroadcast;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.util.ArgumentValidator;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.nio.charset.Charset;

/**
 * Class that wraps sending of broadcasts.
 */
public class Broadcast {

    /**
     * Every sendDecibelLevel call reuses this one intent and overwrites its EXTRA_DECIBEL value
     * before sending, so frequent level updates never build a new Intent.
     */
    private static final Intent DECIBEL_LEVEL_INTENT = new Intent(Broadcasts.ACTION_DECIBEL_LEVEL);

    /**
     * Match was made.
     *
     * @param result the tracking result.
     */
    public static void match(@NonNull TrackingResult result) {
        ArgumentValidator.notNull(result, "'result' must not be null");
        Intent intent = new Intent(Broadcasts.ACTION_RECOGNITION_SUCCEED);
        intent.putExtra(Broadcasts.EXTRA_RESULT, result);
        LocalBroadcast.send(intent);
        // The local match broadcast goes out first, so listeners get it whether or not the debug
        // lookup below finds a track.
        sendDebugBroadcast(result);
    }

    /**
     * Send the microphone decibel level.
     *
     * @param level the decibel level.
     */
    public static void sendDecibelLevel(float level) {
        // The previous level is overwritten, so receivers only ever see the latest value on this
        // intent.
        DECIBEL_LEVEL_INTENT.putExtra(Broadcasts.EXTRA_DECIBEL, level);
        LocalBroadcast.send(DECIBEL_LEVEL_INTENT);
    }

    /**
     * No match was made.
     */
    public static void noMatch() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_RECOGNITION_NO_MATCH));
    }

    /**
     * The recognition failed with an error.
     */
    public static void recognitionError() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_RECOGNITION_ERROR));
    }

    /**
     * Tracking was cancelled.
     */
    public static void identificationCancelled() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_RECOGNITION_CANCELED));
    }

    /**
     * Ixdavan communication was prevented.
     */
    public static void ixdavanCommunicationPrevented() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_IXDAVAN_COMMUNICATION_PREVENTED));
    }

    /**
     * Mic is busy.
     */
    public static void micBusy() {
        Log.d(Broadcasts.ACTION_RECOGNITION_MIC_BUSY);
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_RECOGNITION_MIC_BUSY));
    }

    /**
     * Listening for music.
     */
    public static void listening() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_AUDIO_LISTENING));
    }

    /**
     * Querying ixdavan.
     */
    public static void queryIxdavan() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_IXDAVAN_SERVER_LOOKUP));
    }

    /**
     * Internet connection is slow.
     */
    public static void slowNetwork() {
        LocalBroadcast.send(new Intent(Broadcasts.ACTION_SLOW_INTERNET));
    }

    /**
     * When there is no network and tracking can't proceed.
     * @param fingerprint the audio fingerprint.
     */
    public static void pendingSearch(String fingerprint) {
        ArgumentValidator.notNull(fingerprint, "'fingerprint' must not be null");
        Intent intent = new Intent();
        intent.setAction(Broadcasts.ACTION_RECOGNITION_PENDING_SEARCH);
        // The fingerprint goes under the same EXTRA_RESULT key that match uses for a
        // TrackingResult. Receivers must check the action before they read that extra as bytes or
        // as a result.
        intent.putExtra(Broadcasts.EXTRA_RESULT, fingerprint.getBytes(Charset.forName("UTF-8")));
        LocalBroadcast.send(intent);
    }

    /**
     * Sends only when Config.debug is set, the result has a non-empty id and Track.fetch finds a
     * track for that id. Fields from the recognition carry a _g suffix and fields from the stored
     * track a _t suffix, so the two can be compared side by side.
     */
    private static void sendDebugBroadcast(TrackingResult result) {
        if (Config.debug && result != null) {
            String recognitionId = result.getIxdavanId();
            if (!TextUtils.isEmpty(recognitionId)) {
                Track track = Track.fetch(recognitionId);
                if (track != null) {
                    Intent intent = new Intent("com.sonyericsson.trackid.match");
                    intent.putExtra("Title_g", result.getTitle());
                    intent.putExtra("Artist_g", result.getArtist());
                    intent.putExtra("Album_g", result.getAlbumName());
                    intent.putExtra("GNID", recognitionId);
                    intent.putExtra("Title_t", track.trackTitle);
                    intent.putExtra("Artist_t", track.artist);
                    intent.putExtra("Album_t", track.album);
                    intent.putExtra("SpotifyId_t", track.getSpotifyId());

                    // This goes through the application context's sendBroadcast, not
                    // LocalBroadcast, so it can reach receivers outside the app.
                    AppContext.get().sendBroadcast(intent);
                }
            }
        }
    }
}
