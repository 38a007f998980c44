package com.sonyericsson.trackid.spotify;

import android.app.Fragment;

import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;

import java.util.Arrays;

/**
 * This class handles login to the Spotify client.
 */
public class SpotifyLogin {

    private final String[] mScope;
    private final Fragment mFragment;

    /**
     * @param scope the scope to request from Spotify.
     * @param fragment the fragment to get the result callback.
     */
    public SpotifyLogin(final String[] scope, final Fragment fragment) {
        mScope = Arrays.copyOf(scope, scope.length);
        mFragment = fragment;
    }

    /**
     * Performs the actual login.
     */
    public void login() {
        SpotifyApiWrapper.login(mScope, mFragment);
    }
}
