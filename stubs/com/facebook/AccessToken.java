// Stand-in for the Facebook SDK (not available here): the local account's token.
package com.facebook;

import java.util.ArrayList;

public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** Tells every running AccessTokenTracker about the change. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.sTrackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + mToken + "}";
    }
}
