package com.sonyericsson.trackid.activity.setup;

import android.content.Context;

import com.facebook.Session;
import com.velnenor.trackidcommon.login.AccountHelper.AuthType;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.util.SENHelper;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Helper class that can be used to detect what social network accounts a user
 * has logged in to. It hides the different access methods for these accounts,
 * since they all are handled in different ways.
 */
public class AccountHelper {

    /**
     * Detects what social network service we are currently logged in to.
     *
     * @param context The application context.
     * @return The current auth type.
     */
    public static AuthType getAuthenticationType(Context context) {
        // Defaults to NONE, which is also the result for a null context.
        AuthType authType = AuthType.NONE;
        if (context == null) {
            return authType;
        }

        // SEN is checked first, so SEN wins when both accounts look logged in. The stored
        // "sen-login-status" flag counts even if SENHelper reports logged out.
        if (SENHelper.isLoggedIn()
                || Settings.getSharedPrefsBoolean(context, "sen-login-status")) {
            authType = AuthType.SEN;
        } else {
            // Facebook is consulted only when SEN is not in use. Either an open active session or
            // the stored connected flag is enough.
            Session facebookSession = Session.getActiveSession();
            if ((facebookSession != null && facebookSession.isOpened())
                    || FacebookLogin.isLoggedIn()) {
                authType = AuthType.FACEBOOK;
            }
        }
        return authType;
    }
}
