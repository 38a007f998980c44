package com.sonyericsson.trackid.musicprovider.spotify;

import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyPlaylistTracks;
import com.velnenor.trackidcommon.util.Log;

/**
 * Class handling the check for if a spotify track is in a playlist.
 */
public class SpotifyCheckPlaylistForTrack {

    private final CheckPlaylistForTrackCallback mCallback;
    private final String mToken;
    /**
     * This is the first page's URL or, in a chained instance, the URL of a later page.
     */
    private final String mPlaylistUrl;
    private final String mSpotifyId;

    /**
     * CheckPlaylistForTrackCallback.
     */
    public interface CheckPlaylistForTrackCallback {

        /**
         * Callback for result when done fetching track in playlist.
         *
         * @param isTrackInPlaylist true if track already is in playlist
         */
        void onResult(boolean isTrackInPlaylist);

        /**
         * Called if an error occurs.
         *
         * @param resultCode result code indicating type of error
         */
        void onError(int resultCode);
    }

    /**
     * Constructor.
     *
     * @param token       Spotify access token
     * @param playlistUrl current user's playlist url
     * @param spotifyId   the spotify id of the track
     * @param callback    callback
     */
    public SpotifyCheckPlaylistForTrack(final String token, final String playlistUrl,
                                        final String spotifyId,
                                        final CheckPlaylistForTrackCallback callback) {

        mToken = token;
        mPlaylistUrl = playlistUrl;
        mSpotifyId = spotifyId;
        mCallback = callback;
    }

    /**
     * Start the track-in-playlist-flow.
     */
    public void checkPlaylistForTrack() {
        SpotifyApiWrapper.getPlaylistTracks(mToken, mPlaylistUrl,
                new SpotifyApiWrapper.PlaylistTracksCallback() {

                    @Override
                    public void onResult(SpotifyPlaylistTracks spotifyPlaylistTracks) {
                        boolean isTrackInPlaylist =
                                spotifyPlaylistTracks.isTrackInPlaylist(mSpotifyId);
                        // Stops early as soon as the track is found. A missing next link means
                        // this was the last page, so "not found" is final.
                        if (!isTrackInPlaylist && spotifyPlaylistTracks.getNext() != null) {
                            Log.d("Track not found but more pages exists. Will now try next page.");
                            // Each further page gets a fresh instance that keeps the same
                            // callback. The final result still reaches the caller that started the
                            // check.
                            SpotifyCheckPlaylistForTrack spotifyCheckPlaylistForTrack =
                                    new SpotifyCheckPlaylistForTrack(mToken,
                                            spotifyPlaylistTracks.getNext(), mSpotifyId, mCallback);
                            spotifyCheckPlaylistForTrack.checkPlaylistForTrack();
                        } else {
                            Log.d("Track " + (isTrackInPlaylist ? "" : "not ") + "found in playlist.");
                            mCallback.onResult(isTrackInPlaylist);
                        }
                    }

                    @Override
                    public void onError(int resultCode) {
                        // An error on any page ends the whole chain without a boolean result.
                        mCallback.onError(resultCode);
                    }
                });
    }
}
