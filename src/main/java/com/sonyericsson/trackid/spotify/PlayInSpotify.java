package com.sonyericsson.trackid.spotify;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.trackid.google.GooglePlay;
import com.velnenor.trackidcommon.util.Log;

/**
 * Used to open a specific song in the Spotify app.
 */
public class PlayInSpotify {

    private static final String SPOTIFY_BASE_STRING = "spotify:track:";
    private static final String TAG = PlayInSpotify.class.getSimpleName();

    /**
     * Launches a specific song in Spotify.
     *
     * @param context The context.
     * @param id The track Spotify ID.
     */
    public static void launch(Context context, String id) {
        Log.d(TAG, "Launching spotify...");
        // The id is appended as is, giving a URI of the form "spotify:track:<id>".
        Intent spotifyIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(SPOTIFY_BASE_STRING + id));
        // NEW_TASK lets non-activity contexts, such as the application context, start this intent.
        spotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null context means nothing is launched.
        if (context != null) {
            try {
                context.startActivity(spotifyIntent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "Spotify activity not found!");
                GooglePlay.launch(context, "com.spotify.music");
            }
        }
    }

}
