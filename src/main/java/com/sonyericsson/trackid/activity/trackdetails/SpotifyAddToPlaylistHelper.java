/*
 * Adds a Spotify track to the user's playlist, refreshing an expired access token first.
 * addTrackToPlaylist either sends the add request at once or starts a token refresh whose
 * RefreshTokenCallback stores the new token in shared preferences and then sends the same request.
 * Both request paths end in ToastAddTrackToPlaylistCallback, which shows a toast and then forwards
 * the outcome to the caller's callback. A failed refresh skips the add request and reports
 * straight to the caller.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.spotify.SpotifyAddToPlaylist;
import com.sonyericsson.trackid.spotify.SpotifyRefreshToken;
import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.spotify.api.SpotifyToken;
import com.sonyericsson.trackid.spotify.api.SpotifyTokenSharedPreferenceUtils;
import com.velnenor.trackidcommon.util.Log;

public class SpotifyAddToPlaylistHelper {
    /**
     * Outcome for the caller; onError gets either the add request's own code or, from the refresh
     * path, only 6 or 5.
     */
    public interface SpotifyAddToPlaylistCallback {
        void onSuccess();
        void onError(int spotifyErrorCode);
    }
    private static final String TAG = SpotifyAddToPlaylist.class.getSimpleName();
    private final Context mContext;
    private final SpotifyAddToPlaylistCallback mCallback;

    /**
     * The context is kept for the helper's lifetime and handed to every callback it creates, which
     * use it for toasts, string lookups and token storage.
     */
    public SpotifyAddToPlaylistHelper(Context applicationContext, SpotifyAddToPlaylistCallback callback) {
        mContext = applicationContext;
        mCallback = callback;
    }

    /**
     * The token must be non-null. A refreshed token is used once without checking its expiry
     * again, so there is at most one refresh per call; trackName is only logged.
     */
    public void addTrackToPlaylist(String spotifyId, String trackName, SpotifyToken token) {
        if (token.isExpired()) {
            Log.d(TAG, "Token had expired. Will refresh the token and try again.");
            RefreshTokenCallback callback = new RefreshTokenCallback(mContext, spotifyId, mCallback);
            new SpotifyRefreshToken(token.getRefreshToken(), callback).refreshToken();
        } else {
            Log.d(TAG, "Adding track " + trackName + "with Spotify id: " + spotifyId);
            new SpotifyAddToPlaylist(token.getAccessToken(), spotifyId, false,
                    new ToastAddTrackToPlaylistCallback(mContext, mCallback))
                    .addToPlaylist();
        }
    }

    private static class ToastAddTrackToPlaylistCallback implements SpotifyAddToPlaylist.AddTrackToPlaylistCallback {

        private Context mContext;
        private SpotifyAddToPlaylistCallback mCallback;

        public ToastAddTrackToPlaylistCallback(Context context, SpotifyAddToPlaylistCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public void onResult(boolean playlistCreated) {
            Toast.makeText(mContext, mContext.getString(R.string.add_to_playlist_feedback), Toast.LENGTH_SHORT).show();
            mCallback.onSuccess();
        }

        @Override
        public void onError(int spotifyErrorCode) {
            // 3: the track is already in the playlist
            if (spotifyErrorCode == 3) {
                Toast.makeText(mContext, mContext.getString(R.string.already_in_playlist), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.playlist_error_message), Toast.LENGTH_SHORT).show();
            }
            mCallback.onError(spotifyErrorCode);
        }
    }

    private static class RefreshTokenCallback implements SpotifyApiWrapper.TokenCallback {

        private Context mContext;
        private String mSpotifyId;
        private SpotifyAddToPlaylistCallback mCallback;

        public RefreshTokenCallback(Context context, String spotifyId, SpotifyAddToPlaylistCallback callback) {
            mContext = context;
            mSpotifyId = spotifyId;
            mCallback = callback;
        }

        @Override
        public void onResult(SpotifyToken spotifyToken) {
            Log.d(TAG, "Token refreshed. Writing new token to shared preferences.");
            SpotifyTokenSharedPreferenceUtils.writeToken(mContext, spotifyToken);
            Log.d(TAG, "Executing new SpotifyAddToPlaylist request");
            new SpotifyAddToPlaylist(spotifyToken.getAccessToken(), mSpotifyId, false,
                    new ToastAddTrackToPlaylistCallback(mContext, mCallback))
                    .addToPlaylist();
        }

        @Override
        public void onError(int trackIdErrorCode) {
            // 6 is passed on as is; any other failure drops the stored token and reports 5
            if (trackIdErrorCode == 6) {
                mCallback.onError(6);
            } else {
                Log.w(TAG ,"Refresh token request failed. Will remove all persisted token data");
                Toast.makeText(mContext, mContext.getString(R.string.playlist_error_message), Toast.LENGTH_SHORT).show();
                SpotifyTokenSharedPreferenceUtils.removeToken(mContext);
                mCallback.onError(5);
            }
        }
    }
}
