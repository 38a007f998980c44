/*
 * Decides whether the signed-in user follows one Spotify playlist, and follows or unfollows it,
 * using owner and playlist ids parsed from a playlist uri. Both public operations run the same
 * chain: refresh an expired token, then fetch the current user if none is cached, then call the
 * web API. Each asynchronous step stores its result in a field and re-enters the public method, so
 * the remaining checks run again. mToken and mUser are shared by both chains and persist across
 * calls, so a later call skips steps already done.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.ConnectToMusicProviderActivity;
import com.sonyericsson.trackid.musicprovider.FollowPlaylist;
import com.sonyericsson.trackid.musicprovider.FollowProvider;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Class which shall take care of logging in and following or unfollowing Spotify playlists.
 */
public class SpotifyFollowPlaylist implements FollowProvider {

    private String mPlaylistId;
    private String mOwnerId;
    private SpotifyUser mUser;
    private SpotifyToken mToken;

    /**
     * Will get owner id and playlist id from the Spotify uri, e.g spotify:user:OWNER_ID:playlist:PLAYLIST_ID.
     *
     * @param spotifyPlaylistUri the uri for the Spotify playlist.
     */
    public SpotifyFollowPlaylist(String spotifyPlaylistUri) {
        // readToken returns the cached or stored token and does not return null, so the checks
        // below dereference mToken without a null test.
        mToken = SpotifyTokenSharedPreferenceUtils.readToken();

        // Segments are scanned as marker and value: "spotify:user:OWNER:playlist:LIST" splits into
        // [spotify, user, OWNER, playlist, LIST], so mOwnerId becomes "OWNER" and mPlaylistId
        // "LIST". A marker in the last segment fails the bounds test and is ignored, and a missing
        // marker leaves its field null.
        String[] split = spotifyPlaylistUri.split(":");
        for (int i = 0; i < split.length; i++) {
            if ("user".equals(split[i]) && i + 1 < split.length) {
                mOwnerId = split[i + 1];
            } else if ("playlist".equals(split[i]) && i + 1 < split.length) {
                mPlaylistId = split[i + 1];
            }
        }
    }

    @Override
    public boolean isUserConnected() {
        return SpotifyUtils.isUserConnected();
    }

    @Override
    public void login(int requestCode, @NonNull LoginListener loginListener) {
        // Only the Spotify connect button's request code starts the login activity; any other code
        // reports failure at once without showing any UI.
        if (requestCode == ConnectToMusicProviderActivity.CONNECT_SPOTIFY_BUTTON_CLICKED) {
            login(loginListener);
        } else {
            loginListener.onLoginResult(false);
        }
    }

    @Override
    public void isFollowingPlaylist(final FollowPlaylist.FollowCallback callback) {
        // The order gives each step what it needs: a disconnected user gets false with no network
        // call, the token is refreshed before me() because that call needs a valid access token,
        // and the user comes before the request because its id is sent. For the expiry test, a
        // token created at time 0 with expiresIn 3600 s counts as expired after 3,300,000 ms, five
        // minutes early.
        if (!SpotifyUtils.isUserConnected()) {
            callback.onResult(false);
        } else if (mToken.isExpired()) {
            requestNewTokenForIsFollowing(callback);
        } else if (mUser == null) {
            getUserForIsFollowing(callback);
        } else {
            callSdkIsFollowing(callback);
        }
    }

    @Override
    public void followPlaylist(final boolean follow, final FollowPlaylist.FollowCallback callback) {
        // Same refresh, then user, then call order as isFollowingPlaylist; the user is still
        // fetched first even though the follow and unfollow requests below take only the token,
        // owner and playlist ids.
        if (mToken.isExpired()) {
            requestNewTokenForFollow(follow, callback);
        } else if (mUser == null) {
            getUserForFollow(follow, callback);
        } else {
            callSdkFollowPlaylist(follow, callback);
        }
    }

    private void requestNewTokenForIsFollowing(final FollowPlaylist.FollowCallback callback) {
        // In the is-following path no login UI is shown: token errors go straight to the caller,
        // and a failed silent refresh is reported as error code -1.
        SpotifyApiWrapper.newAccessToken(new SpotifyApiWrapper.TokenCallback() {
            @Override
            public void onResult(SpotifyToken token) {
                // The new token is stored before re-entering, so the repeated call passes the
                // expiry check and moves on to the user step.
                mToken = token;
                isFollowingPlaylist(callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onFailedToRefreshTokenSilently() {
                callback.onError(-1);
            }
        });
    }

    private void getUserForIsFollowing(final FollowPlaylist.FollowCallback callback) {
        SpotifyApiWrapper.me(mToken.getAccessToken(), new SpotifyApiWrapper.MeCallback() {
            @Override
            public void onResult(SpotifyUser user) {
                mUser = user;
                isFollowingPlaylist(callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    private void callSdkIsFollowing(final FollowPlaylist.FollowCallback callback) {
        SpotifyApiWrapper.isFollowingPlaylist(
                mToken.getAccessToken(),
                mUser.getId(),
                mOwnerId,
                mPlaylistId,
                new SpotifyApiWrapper.FollowPlaylistCallback() {
                    @Override
                    public void onResult(boolean result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onError(errorCode);
                    }
                });
    }

    private void requestNewTokenForFollow(final boolean follow, final FollowPlaylist.FollowCallback callback) {
        SpotifyApiWrapper.newAccessToken(new SpotifyApiWrapper.TokenCallback() {
            @Override
            public void onResult(SpotifyToken token) {
                mToken = token;
                followPlaylist(follow, callback);
            }

            @Override
            public void onError(int errorCode) {
                // In the follow path both kinds of refresh failure fall back to the interactive
                // login activity. The follow is retried only if that login succeeds; otherwise the
                // caller gets -1.
                launchSpotifyLoginActivityAndFollowPlaylist();
            }

            @Override
            public void onFailedToRefreshTokenSilently() {
                launchSpotifyLoginActivityAndFollowPlaylist();
            }

            private void launchSpotifyLoginActivityAndFollowPlaylist() {
                login(new LoginListener() {
                    @Override
                    public void onLoginResult(boolean success) {
                        if(success) {
                            followPlaylist(follow, callback);
                        } else {
                            callback.onError(-1);
                        }
                    }
                });
            }
        });
    }

    private void getUserForFollow(final boolean follow, final FollowPlaylist.FollowCallback callback) {
        SpotifyApiWrapper.me(mToken.getAccessToken(), new SpotifyApiWrapper.MeCallback() {
            @Override
            public void onResult(SpotifyUser user) {
                mUser = user;
                followPlaylist(follow, callback);
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
                // The toast appears only in the follow path; the is-following user lookup reports
                // its errors without one.
                showErrorToast();
            }
        });
    }

    private void callSdkFollowPlaylist(final boolean follow, final FollowPlaylist.FollowCallback callback) {
        SpotifyApiWrapper.FollowPlaylistCallback spotifyApiCallback =
                new SpotifyApiWrapper.FollowPlaylistCallback() {
                    @Override
                    public void onResult(boolean result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onError(errorCode);
                    }
                };

        if (follow) {
            SpotifyApiWrapper.followPlaylist(
                    mToken.getAccessToken(),
                    mOwnerId,
                    mPlaylistId,
                    spotifyApiCallback);
        } else {
            SpotifyApiWrapper.unfollowPlaylist(
                    mToken.getAccessToken(),
                    mOwnerId,
                    mPlaylistId,
                    spotifyApiCallback);
        }
    }

    private void showErrorToast() {
        Context context = AppContext.get();
        String text = Res.string(R.string.playlist_error_message);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts SpotifyLoginActivity through the result proxy. On RESULT_OK that activity has already
     * called writeToken, which also replaces the static cache, so readToken returns the new token
     * here. A back press or an error gives another result code, which is reported as false and
     * leaves mToken unchanged.
     */
    private void login(@NonNull final LoginListener loginListener) {
        Intent intent = new Intent(AppContext.get(), SpotifyLoginActivity.class);
        ActivityForResultProxy.startActivityForResult(intent, new ActivityForResultProxy.Listener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK) {
                    mToken = SpotifyTokenSharedPreferenceUtils.readToken();
                }

                loginListener.onLoginResult(resultCode == Activity.RESULT_OK);
            }
        });
    }
}
