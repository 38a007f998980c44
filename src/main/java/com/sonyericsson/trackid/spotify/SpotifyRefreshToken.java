package com.sonyericsson.trackid.spotify;

import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;

/**
 * Class responsible for refreshing a Spotify token through {@link SpotifyApiWrapper}
 */
public class SpotifyRefreshToken {

    private final String mRefreshToken;
    private final SpotifyApiWrapper.TokenCallback mCallback;

    /**
     * Refresh token constructor
     * @param refreshToken the refresh token to use
     * @param callback implementation of {@link SpotifyApiWrapper.TokenCallback} getting the new token
     */
    public SpotifyRefreshToken(String refreshToken, SpotifyApiWrapper.TokenCallback callback) {
        // Token and callback are fixed here, so every refresh call reuses the same pair.
        mRefreshToken = refreshToken;
        mCallback = callback;
    }

    /**
     * Triggering refresh token call. The callback receives the result.
     */
    public void refreshToken() {
        SpotifyApiWrapper.refreshToken(mRefreshToken, mCallback);
    }
}
