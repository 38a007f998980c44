package com.sonyericsson.trackid.spotify.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model of a Spotify playlist that extracts only the needed fields.
 * Used for searching of tracks in a playlist.
 */
public class SpotifyPlaylistTracks {

    @SerializedName("next")
    private String mNext;

    @SerializedName("items")
    private List<SpotifyItem> mItems;

    public String getNext() {
        return mNext;
    }

    /**
     * Checks if a specified track is present in the playlist.
     * @param spotifyId the ID of the track to check for.
     */
    public boolean isTrackInPlaylist(String spotifyId) {
        boolean isInPlaylist = false;
        // A missing items list and items without a track both count as not found.
        if (mItems != null) {
            for (SpotifyItem item : mItems) {
                if (item.getTrack() != null
                        && TextUtils.equals(item.getTrack().getId(), spotifyId)) {
                    isInPlaylist = true;
                    // Stops at the first match.
                    break;
                }
            }
        }
        return isInPlaylist;
    }
}
