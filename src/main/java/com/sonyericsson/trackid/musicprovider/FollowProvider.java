/*
 * Contract used by FollowPlaylist: logging in with a success callback, following or unfollowing,
 * querying follow state, and checking connection.
 */
package com.sonyericsson.trackid.musicprovider;

public interface FollowProvider {

    interface LoginListener {
        void onLoginResult(boolean isSuccessful);
    }

    void login(int resultAfterLoginSuccess, LoginListener listener);

    void followPlaylist(boolean follow, FollowPlaylist.FollowCallback listener);

    void isFollowingPlaylist(FollowPlaylist.FollowCallback listener);

    boolean isUserConnected();
}
