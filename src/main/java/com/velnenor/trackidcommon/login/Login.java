package com.velnenor.trackidcommon.login;

import com.facebook.login.LoginManager;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsCustomDimensions;
import com.velnenor.trackidcommon.util.Log;

/**
 * The purpose of this class to having a common place where we define what the accepted logins are.
 */
public class Login {
    /** Used for analytics */
    public static String NONE = "NONE";

    /**
     * Initialize the state of all login methods so that they are ready to be used.
     */
    public static void init() {
        // Only the Facebook API needs setup, and only when a Facebook login exists.
        if (FacebookLogin.isLoggedIn()) {
            FacebookLogin.initApi();
        }
    }

    /**
     * Determine if after state has been initialized all login methods are ready to be used.
     * @return true if login method are ready to be used 
     */
    public static boolean isReady() {
        boolean ready = true;
        // Not ready only while Facebook reports a login but its access token is not yet available.
        if (FacebookLogin.isLoggedIn() && (FacebookLogin.getAccessToken() == null)) {
            ready = false;
        }
        return ready;
    }

    /**
     * Check if user is logged in via:
     * <ul>
     * <li>Facebook
     * <li>Google
     * </ul>
     * @return true if User is logged in in one of the compatible ways, false otherwise
     */
    public static boolean isUserLoggedIn() {
        return FacebookLogin.isLoggedIn() ||
                GoogleLogin.isLoggedIn();
    }

    /**
     * Depending on the type of login used, apply the values to the Analytics Service
     */
    public static void applyAnalyticsLoginType() {
        String authenticationType =  Login.NONE;
        // If both providers are logged in, the type is reported as FACEBOOK.
        if(FacebookLogin.isLoggedIn()) {
            authenticationType = "FACEBOOK";
        } else  if (GoogleLogin.isLoggedIn()) {
            authenticationType = "GOOGLE";
        }

        Log.d("authenticationType: " + authenticationType);

        GoogleAnalyticsCustomDimensions.getInstance().setAuthType(authenticationType);
    }
    
    public static void logoutUser() {
        if (FacebookLogin.isLoggedIn()) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
            // The local flag is cleared after LoginManager.logOut so isLoggedIn stops reporting
            // the session.
            FacebookLogin.setLoggedIn(false);
        }

        // Google is checked separately, so both providers are logged out when both are active.
        if(GoogleLogin.isLoggedIn()) {
            GoogleLogin.logout();
        }
    }
}
