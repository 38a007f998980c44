package com.velnenor.trackidcommon.login;

import com.velnenor.trackidcommon.util.SENHelper;

/**
 * Helpers for checking the user's login state.
 */
public class AccountHelper {

    /**
     * Enum to know what AuthType is logged in.
     */
    public enum AuthType {
        FACEBOOK,
        SEN,
        GOOGLE,
        NONE,
    }

    public static AuthType getAuthenticationType() {
        // When several logins are active, SEN wins over Facebook, and Facebook wins over Google.
        return SENHelper.isLoggedIn() ? AuthType.SEN
                : FacebookLogin.isLoggedIn() ? AuthType.FACEBOOK
                : GoogleLogin.isLoggedIn() ? AuthType.GOOGLE : AuthType.NONE;
    }

    /**
     * @return True if the user is logged in with Facebook, SEN or Google.
     */
    public static boolean isUserLoggedIn() {
        // This gives the same result as getAuthenticationType() != AuthType.NONE.
        return FacebookLogin.isLoggedIn() || SENHelper.isLoggedIn() || GoogleLogin.isLoggedIn();
    }
}
