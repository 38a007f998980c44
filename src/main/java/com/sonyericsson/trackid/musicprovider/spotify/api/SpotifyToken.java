package com.sonyericsson.trackid.musicprovider.spotify.api;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class SpotifyToken implements Serializable {
    /**
     * Expiry is brought forward by this margin, so a token is renewed before it actually runs out.
     */
    private static final long MARGIN_IN_MILLI_SECONDS = TimeUnit.MINUTES.toMillis(5);

    private String mAccessToken;
    /**
     * Seconds, whereas mCreated is in milliseconds since the epoch.
     */
    private long mExpiresIn;
    private long mCreated;

    public SpotifyToken(String token, long expiresIn, long millisSinceEpoch) {
        mAccessToken = token;
        mExpiresIn = expiresIn;
        mCreated = millisSinceEpoch;
    }

    /**
     * Get the access token.
     * @return the access token.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Get the expire time.
     * Important note that this value is in seconds and not in milliseconds.
     * @return the expiration time in seconds. Use isExpired to check if the token is still valid.
     */
    public long getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * Get the time when the token was created
     * @return the time when the token was created
     */
    public long getCreated() {
        return mCreated;
    }

    /**
     * Gets whether or not the token has expired, with a safety margin.
     * @return true if the token has expired, false otherwise.
     */
    public boolean isExpired() {
        long expiresInMs = TimeUnit.SECONDS.toMillis(mExpiresIn);
        // Example: created 1,000,000 ms and expiresIn 3600 s give 1,000,000 + 3,600,000 − 300,000
        // = 4,300,000 ms. An expiresIn below 300 s is already expired when created.
        long whenItExpiresInMs = mCreated + expiresInMs - MARGIN_IN_MILLI_SECONDS;
        long now = System.currentTimeMillis();

        return now > whenItExpiresInMs;
    }
}
