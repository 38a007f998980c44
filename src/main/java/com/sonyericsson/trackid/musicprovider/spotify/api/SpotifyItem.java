package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills mTrack from "track" and leaves it null when it is absent; callers check for null.
 */
public class SpotifyItem {

    @SerializedName("track")
    private SpotifyTrack mTrack;

    /**
     * Get the Spotify track.
     * @return the track.
     */
    public SpotifyTrack getTrack() {
        return mTrack;
    }
}
