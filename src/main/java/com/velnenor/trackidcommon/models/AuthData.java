package com.velnenor.trackidcommon.models;

import android.text.TextUtils;

import java.util.Date;

/**
 * Holds tokens; a refresh token can outlive an expired access token.
 */
public class AuthData implements Cloneable {

    public String token;
    public String refreshToken;
    public long tokenExpireTimeInMs;
    public String user_id;

    @Override
    public Object clone() {
        // Shallow copy; all fields are Strings or a long. Null would be returned only if
        // super.clone threw, which Cloneable prevents.
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, this class implements Cloneable
        }
        return clone;
    }

    /**
     * Checks if the given data contains a valid token, that has not yet expired. Note: this does
     * not mean that the token is still valid on the server, as the user may have logged out, revoked
     * the authorization, etc.
     * But testing this locally avoids having to go to the server to know on beforehand that the stored
     * token is invalid.
     *
     * @param data The data to check for a valid token
     * @return true if a token is there and not expired, false otherwise
     */
    public static boolean containsValidToken(AuthData data) {
        boolean validToken = false;
        if (data != null && !TextUtils.isEmpty(data.token)) {
            long now = System.currentTimeMillis();
            // The check is strict: a token whose expiry equals now is already invalid.
            if (now < data.tokenExpireTimeInMs) {
                validToken = true;
            }
        }
        return validToken;
    }

    /**
     * Gets the refresh token if it is valid, null otherwise.
     *
     * @param data The data to get the refresh token from
     * @return The refresh token, or null
     */
    public static String getValidRefreshToken(AuthData data) {
        String refreshToken = null;
        if (data != null && !TextUtils.isEmpty(data.refreshToken)) {
            refreshToken = data.refreshToken;
        }
        return refreshToken;
    }

    @Override
    public String toString() {
        boolean hasRefreshToken = !TextUtils.isEmpty(this.refreshToken);
        boolean hasToken = !TextUtils.isEmpty(this.token);
        // Only the presence of each token is printed, never its value.
        return "Authdata user_id: " + this.user_id + " Has token: " + hasToken + " Expires at: " + new Date(this.tokenExpireTimeInMs) + " Has refresh token: " + hasRefreshToken;
    }

    /**
     * Force an expiration of the token
     */
    public void backdateExpiryTime() {
        // Zero lies before any current time, so containsValidToken returns false while the refresh
        // token is kept.
        tokenExpireTimeInMs = 0;
    }
}
