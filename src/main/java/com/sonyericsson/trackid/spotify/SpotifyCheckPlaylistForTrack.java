package com.sonyericsson.trackid.spotify;

import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.spotify.api.SpotifyPlaylistTracks;
import com.velnenor.trackidcommon.util.Log;

/**
 * Checks a playlist url for the provided spotify id. If no match is found we
 * will also check for next page and continue to check this until we find a
 * match or reach the end of all pages. This class keeps hold of callbacks and
 * will guarantee all calls are made to it.
 */
public class SpotifyCheckPlaylistForTrack {
    private static final String TAG = SpotifyCheckPlaylistForTrack.class.getSimpleName();

    private final String mToken;
    private final String mPlaylistUrl;
    private final String mSpotifyId;
    private final CheckPlaylistForTrackCallback mCallback;

    /**
     * Constructor.
     *
     * @param token       An API token.
     * @param playlistUrl The url for the playlist tracks.
     * @param spotifyId   The track ID to look for.
     * @param callback    A result callback.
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
     * Executes the call to the Spotify Web API.
     */
    public void checkPlaylistForTrack() {
        SpotifyApiWrapper.PlaylistTracksCallback playlistTracksCallback
                = new SpotifyApiWrapper.PlaylistTracksCallback() {
            @Override
            public void onResult(SpotifyPlaylistTracks playlistTracks) {
                // The scan stops at the first page that contains the track.
                boolean trackInPlaylist = playlistTracks.isTrackInPlaylist(mSpotifyId);
                // Only a null next link ends paging. Otherwise a new checker with the same
                // callback takes the next page, so the callback gets one final result for the
                // whole scan.
                if (!trackInPlaylist && playlistTracks.getNext() != null) {
                    Log.d(TAG, "Track not found but more pages exists. Will now try next page.");
                    SpotifyCheckPlaylistForTrack spotifyCheckPlaylistForTrack
                            = new SpotifyCheckPlaylistForTrack(mToken,
                            playlistTracks.getNext(), mSpotifyId, mCallback);
                    spotifyCheckPlaylistForTrack.checkPlaylistForTrack();
                } else {
                    Log.d(TAG, "Track " + (trackInPlaylist ? "" : "not ")
                            + "found in playlist.");
                    mCallback.onResult(trackInPlaylist);
                }
            }

            @Override
            public void onError(int errorCode) {
                // An error on any page ends the scan and is forwarded unchanged.
                mCallback.onError(errorCode);
            }
        };
        // The first call uses the playlist tracks URL. Later pages use the next link from the
        // previous response.
        SpotifyApiWrapper.getPlaylistTracks(mToken, mPlaylistUrl, playlistTracksCallback);
    }

    /**
     * A callback to get the result from the search.
     */
    public interface CheckPlaylistForTrackCallback {
        /**
         * Called when the 'check playlist for ID' is done.
         *
         * @param trackInPlaylist Whether the track is in the playlist
         *                        or not.
         */
        void onResult(boolean trackInPlaylist);

        /**
         * Called when an error occurs.
         *
         * @param errorCode An error code as identified in SpotifyApiWrapper.
         */
        void onError(int errorCode);
    }

}
