/*
 * Adds one Spotify track to the user's playlist named "TrackID™", creating that playlist when none
 * exists. addToPlaylist asks SpotifyApiWrapper for the current user, and each reply comes back
 * through an onResult overload chosen by its argument type. The user reply requests the first
 * playlist page. Each page then either hands off to SpotifyCheckPlaylistForTrack, requests the
 * next page or creates the playlist. A created playlist, or a negative duplicate check, leads to
 * the add call. Errors reported to this object or to the add callback go straight to the caller's
 * onError.
 */
package com.sonyericsson.trackid.musicprovider.spotify;

import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyPlaylist;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyPlaylistPage;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyUser;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.StringUtils;

import java.util.List;

/**
 * Class handling the add to playlist-flow.
 */
public class SpotifyAddToPlaylist implements SpotifyApiWrapper.MeCallback,
        SpotifyApiWrapper.PlaylistPageCallback, SpotifyApiWrapper.PlaylistCallback,
        SpotifyCheckPlaylistForTrack.CheckPlaylistForTrackCallback {

    private final AddTrackToPlaylistCallback mCallback;
    private final String mToken;
    private final String mTrackId;
    /**
     * Set when the user reply arrives and read later by the create and add calls, so those steps
     * depend on addToPlaylist having run first.
     */
    private SpotifyUser mUser;
    /**
     * The matching playlist found while paging; it stays null when no page holds it, which selects
     * the create branch.
     */
    private SpotifyPlaylist mSpotifyPlaylist;
    /**
     * Reported to the caller on success: true only when the playlist was created in this flow
     * rather than found.
     */
    private boolean mIsPlaylistCreated = false;

    /**
     * AddTrackToPlaylistCallback.
     */
    public interface AddTrackToPlaylistCallback {

        /**
         * Called when track has successfully been added to playlist.
         *
         * @param isPlaylistCreated True if playlist is created, false if existing playlist was found
         */
        void onResult(boolean isPlaylistCreated);

        /**
         * Called if an error occurs.
         * @param resultCode result code indicating type of error
         */
        void onError(int resultCode);
    }

    /**
     * Constructor.
     *
     * @param token    Spotify access token
     * @param trackId Spotify track identifier
     * @param callback callback
     */
    public SpotifyAddToPlaylist(final String token, final String trackId,
                                final AddTrackToPlaylistCallback callback) {
        mToken = token;
        mTrackId = trackId;
        mCallback = callback;
    }

    /**
     * Start the add to playlist-flow.
     */
    public void addToPlaylist() {
        SpotifyApiWrapper.me(mToken, this);
    }

    @Override
    public void onResult(SpotifyUser user) {
        mUser = user;
        SpotifyApiWrapper.getFirstPlaylistPage(mToken, user.getId(), this);
    }

    @Override
    public void onResult(SpotifyPlaylistPage playlistPage) {
        List<SpotifyPlaylist> playlistPageItems = playlistPage.getItems();
        // Stops at the first item whose name equals "TrackID™" exactly; null items and null names
        // are skipped, and a differently cased name does not match.
        for (SpotifyPlaylist spotifyPlaylist : playlistPageItems) {
            if (spotifyPlaylist == null) {
                continue;
            }
            String playlistName = spotifyPlaylist.getName();
            if (playlistName != null && playlistName.equals("TrackID\u2122")) {
                mSpotifyPlaylist = spotifyPlaylist;
                break;
            }
        }

        // Each page has three outcomes: a found playlist is checked for the track, otherwise a
        // non-blank next link fetches the following page back into this method, and only after the
        // last page is a new playlist created.
        if (mSpotifyPlaylist != null) {
            SpotifyCheckPlaylistForTrack spotifyCheckPlaylistForTrack = new SpotifyCheckPlaylistForTrack(
                    mToken, mSpotifyPlaylist.getHref(), mTrackId, this);
            spotifyCheckPlaylistForTrack.checkPlaylistForTrack();
        } else if (StringUtils.isNotBlank(playlistPage.getNext())) {
            SpotifyApiWrapper.getPlaylistPage(mToken, playlistPage.getNext(), this);
        } else {
            // Current user did not have playlist. Create one.
            mIsPlaylistCreated = true;
            // The creation reply arrives in onResult(SpotifyPlaylist), which adds the track
            // directly with no duplicate check.
            SpotifyApiWrapper.createPlaylist(mToken, mUser.getId(), this);
        }
    }

    @Override
    public void onResult(SpotifyPlaylist spotifyPlaylist) {
        addTrackToPlaylist(spotifyPlaylist.getId());
    }

    @Override
    public void onResult(boolean alreadyInPlaylist) {
        // A track already present is reported as an error with SPOTIFY_ERROR_DUPLICATED_TRACK
        // rather than as a result, so it is not added twice.
        if (alreadyInPlaylist) {
            Log.d("Track was already in playlist and will not be added to.");
            mCallback.onError(SpotifyApiWrapper.SPOTIFY_ERROR_DUPLICATED_TRACK);
        } else {
            Log.d("Track was not in playlist and will be added.");
            addTrackToPlaylist(mSpotifyPlaylist.getId());
        }
    }

    @Override
    public void onError(int resultCode) {
        mCallback.onError(resultCode);
    }

    /**
     * Shared final step for both the found and the created playlist; on success it reports
     * mIsPlaylistCreated, for example false when an existing TrackID™ playlist was used.
     */
    private void addTrackToPlaylist(String playlistId) {
        SpotifyApiWrapper.addTrackToPlaylist(mToken, mUser.getId(), playlistId, mTrackId,
                new SpotifyApiWrapper.AddTrackToPlaylistCallback() {

                    @Override
                    public void onResult() {
                        mCallback.onResult(mIsPlaylistCreated);
                    }

                    @Override
                    public void onError(int resultCode) {
                        mCallback.onError(resultCode);
                    }
                });
    }
}
