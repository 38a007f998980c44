// Stand-in for the older Facebook SDK's session (not available here): the active session is the local account's current access token.
package com.facebook;

public class Session {
    private final AccessToken mToken;

    private Session(AccessToken token) {
        mToken = token;
    }

    /** The session of the current access token, or null when no account is signed in. */
    public static Session getActiveSession() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Session(token);
    }

    /** Open while its token is still the current one. */
    public boolean isOpened() {
        return mToken == AccessToken.getCurrentAccessToken();
    }
}
