package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for simple, Gson compatible, deserialization of a Spotify track from a
 * REST call.
 */
public class SpotifyTrack {
    /**
     * Gson maps the JSON id and name keys onto these private fields.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
