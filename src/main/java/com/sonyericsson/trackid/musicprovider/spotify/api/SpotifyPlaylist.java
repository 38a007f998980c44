package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class holding the Spotify playlist item data from a Spotify getOwnPlayLists REST call.
 */
public class SpotifyPlaylist {
    /**
     * Gson fills these private fields by reflection, matching the JSON keys named in the
     * annotations.
     */
    @SerializedName("name")
    private String mName;

    @SerializedName("id")
    private String mId;

    @SerializedName("tracks")
    private Tracks mTracks;

    /**
     * Returns the Spotify id of the playlist.
     * @return The id of the Spotify playlist.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the name of the playlist.
     * @return The name of the playlist.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the REST Url of the playlist tracks.
     * @return The REST Url of the playlist tracks.
     */
    public String getHref() {
        // Reads the nested tracks.href value, because the playlist object itself has no href field
        // here.
        return mTracks.getHref();
    }

    /**
     * Inner holder class for the Spotify json structure.
     */
    public static class Tracks {
        @SerializedName("href")
        private String mHref;

        public String getHref() {
            return mHref;
        }
    }
}
