package com.sonyericsson.trackid.musicprovider.spotify.api;

/**
 * This class holds the information received as a response from Spotify.
 */
public class SpotifyAuthorizationResponse {

    private String mToken;
    private long mExpiresIn;
    private String mState;

    /**
     * Creates a new instance of SpotifyAuthorizationResponse.
     *
     * @param token the token received from Spotify.
     * @param expiresIn the time in seconds that the given token is valid.
     * @param state the state sent when authorizing the Spotify user.
     */
    public SpotifyAuthorizationResponse(String token, String expiresIn, String state) {
        mToken = token;
        // expiresIn must be a decimal number of seconds. A null or non-numeric value throws
        // NumberFormatException, and no object is created.
        mExpiresIn = Long.valueOf(expiresIn);
        mState = state;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Get the time in seconds that this token is valid.
     * @return the time in seconds that this token is valid.
     */
    public long getExpiresIn() {
        return mExpiresIn;
    }

    public String getState() {
        return mState;
    }
}
