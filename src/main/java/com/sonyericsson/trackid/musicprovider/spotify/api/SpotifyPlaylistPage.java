package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpotifyPlaylistPage {

    @SerializedName("items")
    private List<SpotifyPlaylist> mItems;
    /**
     * Gson leaves this null when the response has no "next" value.
     */
    @SerializedName("next")
    private String mNext;

    /**
     * Returns the playlists in the page.
     * @return the playlist items.
     */
    public List<SpotifyPlaylist> getItems() {
        return mItems;
    }

    /**
     * Returns the url for the next page.
     * @return the url for next batch.
     */
    public String getNext() {
        return mNext;
    }
}
