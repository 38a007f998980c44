package com.sonyericsson.trackid.spotify.api;

import com.google.gson.annotations.SerializedName;

import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyPlaylist;

import java.util.List;

/**
 * Class holding the Spotify page data from a Spotify getOwnPlayLists REST call.
 */
public class SpotifyPlaylistPage {

    /**
     * URL of the following page; callers page through the results by following it.
     */
    @SerializedName("next")
    private String mNext;

    @SerializedName("items")
    private List<SpotifyPlaylist> mItems;

    /**
     * Gets all the items of the playlist page, ie. the playlists.
     * @return A List with all the content in this page.
     */
    public List<SpotifyPlaylist> getItems() {
        // Returns the list Gson built, not a copy.
        return mItems;
    }

    /**
     * Gets the URL to the next page of the request.
     * @return The REST Url of the next page.
     */
    public String getNext() {
        return mNext;
    }
}
