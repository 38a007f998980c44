/*
 * Connects the app to a Spotify account and adds a track to that account's playlist. Static
 * helpers read or remove the stored token and open the login screen. An instance drives one add
 * request, choosing between logging in, refreshing an expired token or adding at once. Login
 * results come back through ActivityForResultProxy listeners. The add itself is delegated to
 * SpotifyAddToPlaylist, whose callbacks show a toast where one applies and then call
 * mListener.onFinish.
 */
package com.sonyericsson.trackid.musicprovider.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyApiWrapper;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyLoginActivity;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyToken;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyTokenSharedPreferenceUtils;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;
import com.velnenor.trackidcommon.util.Log;

/**
 * Utility class for the whole spotify flow.
 */
public class SpotifyUtils {

    /**
     * Brand name substituted into the disconnect toast text.
     */
    public static final String SPOTIFY_BRAND_NAME = "Spotify";

    /**
     * Track id with the "spotify:track:" prefix removed; set by addToPlaylist and read once a
     * token is available.
     */
    private String mSpotifyTrackIdentifier;
    /**
     * Listener of the current add request; a later addToPlaylist call on the same instance
     * replaces it, so an earlier flow still running would notify the new listener.
     */
    private Listener mListener;

    /**
     * Classes that call addToPlaylist needs to implement this listener.
     */
    public interface Listener {
        /**
         * Used to indicate when the process is finished.
         */
        void onFinish();
    }

    /**
     * Check if a user is connected to a spotify account.
     *
     * @return True if user is connected to a spotify account.
     */
    public static boolean isUserConnected() {
        SpotifyToken spotifyToken = SpotifyTokenSharedPreferenceUtils.readToken();
        // Being connected means only that a stored access token exists; its expiry is not checked
        // here.
        return spotifyToken.getAccessToken() != null;
    }

    /**
     * Disconnects the user from spotify.
     */
    public static void disconnect() {
        Log.d("disconnect");

        // The token is removed before the toast, so isUserConnected returns false from here on.
        SpotifyTokenSharedPreferenceUtils.removeToken();

        Context appContext = AppContext.get();
        String text = appContext.getResources().getString(R.string.disconnected_from_music_provider, SPOTIFY_BRAND_NAME);
        ViewUtils.showLongToast(appContext, text);
    }

    /**
     * Launches the Spotify login activity.
     *
     * @param listener the listener to be notified on when logging in is finished
     */
    public static void launchLoginActivity(final Listener listener) {
        final Context appContext = AppContext.get();
        if (InstalledMusicProviders.isSpotifyInstalled()) {
            Intent intent = new Intent(appContext, SpotifyLoginActivity.class);
            ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    // Success is judged by the stored token rather than by resultCode; when no
                    // token was stored, the listener is not notified.
                    if (SpotifyUtils.isUserConnected()) {
                        ViewUtils.showLongToast(appContext, R.string.connected_to_spotify);
                        listener.onFinish();
                    }
                }
            });
        } else {
            // When the Spotify app is not installed, the Play Store page for its package opens
            // instead and the listener is not called.
            GooglePlay.launch("com.spotify.music");
        }
    }

    /**
     * Adds the track to the user's playlist, logging in or refreshing the token first if needed.
     *
     * @param trackIdentifier the spotify track identifier.
     * @param listener        to be notified about when the add to playlist is finished
     */
    public void addToPlaylist(final String trackIdentifier, final Listener listener) {
        Log.d("addToPlaylist");

        mListener = listener;
        // For example "spotify:track:abc" becomes "abc"; a bare id passes unchanged and null stays
        // null.
        mSpotifyTrackIdentifier = trackIdentifier != null ?
                trackIdentifier.replace("spotify:track:", "") : null;

        SpotifyToken spotifyToken = SpotifyTokenSharedPreferenceUtils.readToken();

        // Connection is tested before expiry, so a missing token always goes to login, an expired
        // one is refreshed first, and only a valid one is used directly.
        if (!isUserConnected()) {
            launchSpotifyLoginActivityAndAddTrackToPlaylist();
        } else if (spotifyToken.isExpired()) {
            refreshTokenAndAddToPlaylist();
        } else {
            addTrackToPlaylist(spotifyToken);
        }
    }

    private void launchSpotifyLoginActivityAndAddTrackToPlaylist() {
        Log.d("launchSpotifyLoginActivity");

        Intent intent = new Intent(AppContext.get(), SpotifyLoginActivity.class);
        //Can not use startActivityForResult here, will not receive result, SpotifyUtils is not an activity/service
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {

            @Override
            public void onResult(int resultCode, Intent data) {
                // Only RESULT_OK continues; the token is then read again from shared preferences,
                // because the one read before login may be absent or stale.
                if (resultCode == Activity.RESULT_OK) {
                    SpotifyToken token = SpotifyTokenSharedPreferenceUtils.readToken();
                    addTrackToPlaylist(token);
                } else {
                    showErrorToast(resultCode);
                    mListener.onFinish();
                }
            }
        });
    }

    private void showErrorToast(int resultCode) {
        Context appContext = AppContext.get();
        // Only the duplicate-track and generic Spotify error codes produce a toast; any code
        // matching neither constant shows nothing.
        if (resultCode == SpotifyApiWrapper.SPOTIFY_ERROR_DUPLICATED_TRACK) {
            Toast.makeText(appContext, appContext.getString(R.string.already_in_playlist), Toast.LENGTH_SHORT)
                    .show();
        } else if (resultCode == SpotifyApiWrapper.SPOTIFY_ERROR_RESULT_CODE) {
            Toast.makeText(appContext, appContext.getString(R.string.playlist_error_message), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void refreshTokenAndAddToPlaylist() {
        Log.d("refreshTokenAndAddToPlaylist");

        // Both an error and a failed silent refresh fall back to the login screen, which then
        // retries the add with the newly stored token.
        SpotifyApiWrapper.newAccessToken(new SpotifyApiWrapper.TokenCallback() {

            @Override
            public void onResult(SpotifyToken spotifyToken) {
                addTrackToPlaylist(spotifyToken);
            }

            @Override
            public void onError(int resultCode) {
                launchSpotifyLoginActivityAndAddTrackToPlaylist();
            }

            @Override
            public void onFailedToRefreshTokenSilently() {
                launchSpotifyLoginActivityAndAddTrackToPlaylist();
            }
        });
    }

    private void addTrackToPlaylist(SpotifyToken spotifyToken) {
        Log.d("addTrackToPlaylist with token");

        // A new SpotifyAddToPlaylist is created for each attempt, carrying the access token string
        // and the id without its prefix.
        SpotifyAddToPlaylist spotifyAddToPlaylist = new SpotifyAddToPlaylist(spotifyToken.getAccessToken(),
                mSpotifyTrackIdentifier, new AddToPlaylistCallback());
        spotifyAddToPlaylist.addToPlaylist();
    }

    /**
     * An inner, non-static class, so both outcomes reach this instance's mListener; success shows
     * a confirmation toast, and errors go through showErrorToast before onFinish.
     */
    private class AddToPlaylistCallback implements SpotifyAddToPlaylist.AddTrackToPlaylistCallback {

        @Override
        public void onResult(boolean isPlaylistCreated) {
            Log.d("AddToPlaylistCallback.onResult");

            Context appContext = AppContext.get();
            Toast.makeText(appContext, appContext.getString(R.string.add_to_playlist_feedback), Toast.LENGTH_SHORT)
                    .show();
            mListener.onFinish();
        }

        @Override
        public void onError(int resultCode) {
            Log.d("AddToPlaylistCallback.onError");

            showErrorToast(resultCode);
            mListener.onFinish();
        }
    }
}
