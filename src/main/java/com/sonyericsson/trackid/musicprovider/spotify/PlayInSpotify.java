package com.sonyericsson.trackid.musicprovider.spotify;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.google.GooglePlay;
import com.velnenor.trackidcommon.util.Log;

/**
 * Contains functionality to Play a song in the Spotify app.
 */
public class PlayInSpotify {

    private static final String SPOTIFY_BASE_STRING = "spotify:track:";

    /**
     * Launches the Spotify client, if not installed it redirects to GooglePlay download for Spotify.
     * @param id Spotify track_id
     */
    public static void launch(final String id){
        Log.d("Launching spotify...");

        // The id must be the bare track id. A value that already starts with "spotify:track:"
        // would get the prefix twice.
        final String spotifyUri = SPOTIFY_BASE_STRING + id;
        Context appContext = TrackIdApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spotifyUri));
        // Required because the activity is started from the application context rather than an
        // Activity. Without it, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.d("Spotify activity not found!");
            GooglePlay.launch("com.spotify.music");
        }
    }
}
