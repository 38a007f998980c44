/*
 * Follows or unfollows a playlist through a FollowProvider chosen by provider name. Only
 * "Spotify", in any letter case, creates a SpotifyFollowPlaylist; any other name leaves the
 * provider null. followPlaylist checks network first, then the provider, then the login state. If
 * the user is not connected, it logs in and follows only after a successful login. Every failure
 * is reported as onError(-1).
 */
package com.sonyericsson.trackid.musicprovider;

import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyFollowPlaylist;
import com.sonyericsson.trackid.playlist.PlaylistAnalytics;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

public class FollowPlaylist {

    /**
     * Stays null for unsupported providers, so every call must check it.
     */
    private FollowProvider mFollowProvider;

    public FollowPlaylist(String provider, String uri) {
        if ("Spotify".equalsIgnoreCase(provider)) {
            mFollowProvider = new SpotifyFollowPlaylist(uri);
        } else {
            Log.e("list provider not supported, provider " + provider);
        }
    }

    /**
     * With no provider, the listener is never called.
     */
    public void isFollowingPlaylist(FollowCallback listener) {
        if (mFollowProvider != null) {
            mFollowProvider.isFollowingPlaylist(listener);
        }
    }

    public void followPlaylist(final boolean follow, final FollowCallback callback) {
        if (NetworkMonitor.getInstance().isOnline()) {
            if (mFollowProvider != null) {
                if (!mFollowProvider.isUserConnected()) {
                    PlaylistAnalytics.trackFollowConnect();
                    connectAndFollow(follow, callback);
                } else {
                    mFollowProvider.followPlaylist(follow, callback);
                }
            } else {
                Log.d("No provider");
                callback.onError(-1);
            }
        } else {
            // When offline, a short toast with the track_saved_title string is shown and the error
            // is reported at once.
            Toast.makeText(AppContext.get(),
                    Res.string(R.string.track_saved_title), Toast.LENGTH_SHORT)
                    .show();
            callback.onError(-1);
        }
    }

    /**
     * Passes the Spotify result code as the value expected after a successful login. The follow
     * request runs only inside the login callback, so it never reaches the provider before a
     * connection exists.
     */
    private void connectAndFollow(final boolean follow, final FollowCallback callback) {
        mFollowProvider.login(ConnectToMusicProviderActivity.CONNECT_SPOTIFY_BUTTON_CLICKED,
                new FollowProvider.LoginListener() {
                    @Override
                    public void onLoginResult(boolean isSuccessful) {
                        if (isSuccessful) {
                            mFollowProvider.followPlaylist(follow, callback);
                        } else {
                            callback.onError(-1);
                        }
                    }
                });
    }

    public interface FollowCallback {
        void onResult(boolean follow);
        void onError(int error);
    }
}
