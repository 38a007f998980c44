package com.sonyericsson.trackid.spotify.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class for extracting the Spotify username from a getUserProfile REST call.
 */
public class SpotifyUser {
    /**
     * Only the id key is mapped; Gson ignores the other profile fields.
     */
    @SerializedName("id")
    private String mId;

    /**
     * Gets the user id from a Spotify user.
     * @return The id of the user if there is one, null otherwise.
     */
    public String getId() {
        return mId;
    }
}
