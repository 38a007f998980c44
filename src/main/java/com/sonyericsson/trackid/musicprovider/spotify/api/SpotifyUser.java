/*
 * Gson model for a Spotify user, holding only the account id from the "id" field.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.google.gson.annotations.SerializedName;

public class SpotifyUser {

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
