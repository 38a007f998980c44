/*
 * Keeps one process-wide UserApis, fetched from a user profile URI built out of the server API
 * list and the signed-in user's auth data. initUserApis() fetches it, getApiLinkWithRel() reads
 * links from it, and invalidateUserApis() drops it and clears the stored Facebook and Google auth
 * data for the profile endpoint. The lock covers the shared field, and getApiLinkWithRel() returns
 * null until an init call succeeds.
 */
package com.velnenor.trackidcommon.util;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UserApis;

public class UserApiManager {

    private static final Object USER_APIS_LOCK = new Object();

    private static UserApis sUserApis = null;

    /**
     * Returns false when no URI can be built or the fetch returns null; a failed fetch still
     * overwrites sUserApis, so an earlier result is dropped.
     */
    public static boolean initUserApis() {
        synchronized (USER_APIS_LOCK) {
            boolean success = false;
            Uri userApiUri = getUserApi();
            if (userApiUri != null) {
                sUserApis = UserApis.fetch(userApiUri);
                if (sUserApis != null) {
                    success = true;
                }
            }
            return success;
        }
    }

    public static void deleteUser() {
        synchronized (USER_APIS_LOCK) {
            Uri userApiUri = getUserApi();
            if (userApiUri != null) {
                UserApis.delete(userApiUri);
            }
        }
    }

    /**
     * Returns null unless server APIs are loaded, the profile media type is listed and auth data
     * exists with a non-empty user_id; this method takes no lock.
     */
    public static Uri getUserApi() {
        ServerApis serverApis = ServerApiManager.getServerApis();
        Uri userApiUri = null;
        if (serverApis != null) {
            Uri userBaseUri = serverApis.getUri("application/com.sony.acr.user.profile+json");
            if (userBaseUri != null) {
                String href = userBaseUri.toString();
                AuthData authData = AuthenticationManager.getInstance().getAuthData(href);
                if (authData != null && !TextUtils.isEmpty(authData.user_id)) {
                    String currentLanguage = ConfigManager.getUserLanguage();
                    // Passes the user id and the current language as the "uid" and "lang" pairs
                    // for the same media type.
                    userApiUri = serverApis
                            .getUri("application/com.sony.acr.user.profile+json", "uid", authData.user_id, "lang", currentLanguage);
                }
            }
        }
        return userApiUri;
    }

    public static Link getApiLinkWithRel(String rel) {
        synchronized (USER_APIS_LOCK) {
            Link link = null;
            if (sUserApis != null && rel != null) {
                link = sUserApis.getLinkWithRel(rel);
            }

            return link;
        }
    }

    public static void invalidateUserApis() {
        synchronized (USER_APIS_LOCK) {
            Log.d("invalidateUserApis()");
            sUserApis = null;
            ServerApis serverApis = ServerApiManager.getServerApis();

            if (serverApis != null) {
                Uri userBaseUri = serverApis.getUri("application/com.sony.acr.user.profile+json");
                if (userBaseUri != null) {
                    String href = userBaseUri.toString();
                    if (!TextUtils.isEmpty(href)) {
                        AuthenticationManager manager = AuthenticationManager.getInstance();
                        // Clears the auth data stored for the profile href for the Facebook and
                        // Google OAuth2 methods, so getUserApi() then returns null until auth data
                        // exists again.
                        manager.clearAuthData(href, AuthenticationManager.AuthenticationMethod.FacebookAuth,
                                AuthenticationManager.AuthenticationMethod.GoogleOauth2Auth);
                    }
                }
            }
        }
    }

    /**
     * Reads without the lock; it is true only after a successful init with no invalidate since.
     */
    public static boolean isUserApisInitialized() {
        return sUserApis != null;
    }
}
