package com.sonyericsson.trackid.spotify;

import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyPlaylist;
import com.sonyericsson.trackid.spotify.api.SpotifyPlaylistPage;
import com.sonyericsson.trackid.spotify.api.SpotifyUser;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.StringUtils;

/**
 * Adds track to TrackID playlist. If the user doesn't have a playlist called
 * TrackID™, one will be created. This class keeps hold of callbacks and is
 * guaranteed all calls to the callback class once it's properly set up. Logic
 * scheme:
 *
 * - Get user data. - Get playlist page(s). - If the playlist exists, check it
 * for the track. - If no match, add track. - If match, report an error. - If
 * we get more pages, keep looking. - If we end without finding the playlist,
 * create playlist then add track.
 */
public class SpotifyAddToPlaylist implements SpotifyApiWrapper.MeCallback,
        SpotifyApiWrapper.PlaylistPageCallback, SpotifyApiWrapper.PlaylistCallback,
        SpotifyCheckPlaylistForTrack.CheckPlaylistForTrackCallback {
    private static final String TAG = SpotifyAddToPlaylist.class.getSimpleName();

    private final String mToken;
    private final String mTrackId;
    private final AddTrackToPlaylistCallback mCallback;
    private SpotifyUser mUser;
    private SpotifyPlaylist mSpotifyPlaylist;
    private boolean mPlaylistCreated = false;

    /**
     * Constructor.
     *  @param token    The user token.
     * @param trackId  The Spotify track id that we want to add
     * @param callback A result callback.
     */
    public SpotifyAddToPlaylist(final String token, final String trackId,
                                final AddTrackToPlaylistCallback callback) {
        mToken = token;
        mTrackId = trackId;
        mCallback = callback;
    }

    /**
     * Executes the calls to the Spotify Web API.
     */
    public void addToPlaylist() {
        SpotifyApiWrapper.me(mToken, this);
    }

    /**
     * The four onResult overloads are told apart only by parameter type. Each step of the chain
     * ends in one of them.
     */
    @Override
    public void onResult(SpotifyUser spotifyUser) {
        mUser = spotifyUser;
        // The user is kept because later steps need its id.
        SpotifyApiWrapper.getFirstPlaylistPage(mToken, spotifyUser.getId(), this);
    }

    @Override
    public void onResult(SpotifyPlaylistPage playlistPage) {
        for (SpotifyPlaylist playlist : playlistPage.getItems()) {
            // The playlist name must match exactly. The first match on a page wins.
            if (playlist.getName().equals("TrackID\u2122")) {
                mSpotifyPlaylist = playlist;
                break;
            }
        }
        // Once found, the playlist is kept and no further pages are fetched.
        if (mSpotifyPlaylist != null) {
            SpotifyCheckPlaylistForTrack checkPlaylistForTrack =
                    new SpotifyCheckPlaylistForTrack(mToken, mSpotifyPlaylist.getHref(),
                            mTrackId, this);
            checkPlaylistForTrack.checkPlaylistForTrack();
        } else if (StringUtils.isNotBlank(playlistPage.getNext())) {
            // Pages are fetched one at a time, and each page comes back to this method.
            SpotifyApiWrapper.getPlaylistPage(mToken, playlistPage.getNext(), this);
        } else {
            // Set before creating the playlist so the final callback reports it as new. A new
            // playlist skips the duplicate check.
            mPlaylistCreated = true;
            SpotifyApiWrapper.createPlaylist(mToken, mUser.getId(), this);
        }
    }

    /**
     * Reached only from createPlaylist, so the track is added to the playlist just created.
     */
    @Override
    public void onResult(SpotifyPlaylist spotifyPlaylist) {
        addTrackToPlaylist(spotifyPlaylist.getId());
    }

    @Override
    public void onResult(boolean trackInPlaylist) {
        if (trackInPlaylist) {
            Log.d(TAG, "Track was already in playlist and will not be added to.");
            // A track already in the playlist is reported through onError with code 3, not through
            // onResult.
            mCallback.onError(3);
        } else {
            Log.d(TAG, "Track was not in playlist and will be added.");
            addTrackToPlaylist(mSpotifyPlaylist.getId());
        }
    }

    @Override
    public void onError(int errorCode) {
        // Any failing step forwards its code unchanged, and the chain stops there.
        mCallback.onError(errorCode);
    }

    private void addTrackToPlaylist(String playlistId) {
        SpotifyApiWrapper.AddTrackToPlaylistCallback addTrackToPlaylistCallback =
            new SpotifyApiWrapper.AddTrackToPlaylistCallback() {
                @Override
                public void onResult() {
                    GoogleAnalyticsTracker.getInstance().trackEvent(
                        "TRACK ACTIONS",
                        "ADD TO PLAYLIST",
                        "SPOTIFY", null);
                    mCallback.onResult(mPlaylistCreated);
                }

                @Override
                public void onError(int errorCode) {
                    mCallback.onError(errorCode);
                }
            };
        // mUser is set by the first step, so this must run only after me has returned.
        SpotifyApiWrapper.addTrackToPlaylist(mToken,
                mUser.getId(), playlistId, mTrackId, addTrackToPlaylistCallback);
    }

    /**
     * The callback to get the results of the add to playlist.
     */
    public interface AddTrackToPlaylistCallback {

        /**
         * Called when the add to playlist methods are done.
         *
         * @param playlistCreated Whether the playlist has just been created
         *                        or not. If the playlist has just been created, the track has just been
         *                        added so further efforts to add the track are going to fail.
         */
        void onResult(boolean playlistCreated);

        /**
         * Called when an error occurs.
         *
         * @param errorCode An error code as identified in SpotifyApiWrapper.
         */
        void onError(int errorCode);
    }

}
