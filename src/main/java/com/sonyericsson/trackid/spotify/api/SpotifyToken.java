package com.sonyericsson.trackid.spotify.api;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Storage class for the Spotify OAuth token.
 */
public class SpotifyToken implements Serializable {
    /**
     * Subtracted from the lifetime so the token counts as expired early.
     */
    private static final long MARGIN_IN_MILLI_SECONDS = TimeUnit.MINUTES.toMillis(5);
    private String mAccessToken;
    private long mExpiresIn;
    private long mCreated;

    /**
     * Default Constructor.
     * @param accessToken the token to communicate with Spotify.
     * @param expiresIn how many seconds it takes until the token expires.
     * @param created when the token was created, in milliseconds.
     */
    public SpotifyToken(String accessToken, long expiresIn, long created) {
        mAccessToken = accessToken;
        // expiresIn is in seconds and created is in milliseconds; isExpired converts the seconds
        // before combining them.
        mExpiresIn = expiresIn;
        mCreated = created;
    }

    /**
     * Gets the Spotify access token.
     * @return The access token.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * The time in seconds until the token expires.
     * @return The time, in seconds, until the token expires.
     */
    public long getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * Returns when the token was created, in milliseconds since epochs.
     * Where epoch is Jan 1, 1970.
     * @return When the token was created, in milliseconds since epochs.
     */
    public long getCreated() {
        return mCreated;
    }

    /**
     * Specifies whether the token is considered as expired or not.
     * The token is considered as expired for 5 minutes before the token actually
     * expires.
     * @return True if the token is considered as expired, false otherwise.
     */
    public boolean isExpired() {
        // Example: expiresIn 3600 s gives 3,600,000 ms; minus the 300,000 ms margin, expiry is 55
        // minutes after mCreated. A lifetime of 300 s or less counts as expired from creation.
        long expireInMilliseconds = TimeUnit.SECONDS.toMillis(mExpiresIn);
        //Expire it 5 minutes early.
        long expires = mCreated + expireInMilliseconds - MARGIN_IN_MILLI_SECONDS;
        long now = System.currentTimeMillis();
        // Strict comparison, so at exactly the expiry instant the token still counts as valid.
        return now > expires;
    }
}
