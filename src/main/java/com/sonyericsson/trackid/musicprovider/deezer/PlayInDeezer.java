package com.sonyericsson.trackid.musicprovider.deezer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.google.GooglePlay;
import com.velnenor.trackidcommon.util.Log;

/**
 * Opens the track in the Deezer app (or google play, if not installed).
 */
public class PlayInDeezer {

    private static final String DEEZER_BASE_STRING = "deezer://www.deezer.com/track/";

    public static void launch(String trackId) {
        Log.d("Launching spotify...");
        String deezerUrl = DEEZER_BASE_STRING + trackId;
        Context appContext = TrackIdApplication.getAppContext();
        Intent deezerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deezerUrl));
        // The activity is started from the application context, not from an Activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        deezerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(deezerIntent);
        } catch (ActivityNotFoundException e) {
            Log.d("Deezer activity not found!");
            // Deezer not installed. Take the user to Google play.
            GooglePlay.launch("deezer.android.app");
        }
    }
}
