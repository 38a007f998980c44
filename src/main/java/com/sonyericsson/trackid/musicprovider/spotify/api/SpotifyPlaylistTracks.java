package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpotifyPlaylistTracks {

    @SerializedName("items")
    private List<SpotifyItem> mItems;
    @SerializedName("next")
    private String mNext;

    /**
     * Returns the url for the next batch of playlist tracks.
     * @return the url for next batch.
     */
    public String getNext() {
        return mNext;
    }

    /**
     * Checks if track is in the playlist tracks.
     * @param trackId track id to check.
     * @return true if the track is in the playlist, false otherwise.
     */
    public boolean isTrackInPlaylist(String trackId) {
        // A null item list gives false, and items without a track are skipped. TextUtils.equals
        // treats two nulls as equal, so a null trackId matches a track whose id is null.
        boolean isTrackInPlaylist = false;
        if (mItems != null) {
            for (SpotifyItem item : mItems) {
                if (item.getTrack() != null && TextUtils.equals(item.getTrack().getId(), trackId)) {
                    isTrackInPlaylist = true;
                    break;
                }
            }
        }
        return isTrackInPlaylist;
    }
}
