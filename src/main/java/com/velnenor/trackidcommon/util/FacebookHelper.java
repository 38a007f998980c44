package com.velnenor.trackidcommon.util;

import android.text.TextUtils;

/**
 * Helper class for statically saving Facebook info in order to avoiding using SharePreferences
 * for this constantly changing data.
 */
public class FacebookHelper {
    /**
     * Held only in memory, so the values are lost when the process ends.
     */
    private static String sProfileId;
    private static String sName;

    /**
     * Clears Facebook user info.
     */
    public static void clearUserData() {
        sProfileId = null;
        sName = null;
    }

    /**
     * Saves some specific User info, Profile ID and Name if available.
     *
     * @param profileId The Facebook Profile id to be saved.
     * @param name The user name to be saved.
     */
    public static void saveUserData(String profileId, String name) {
        // Empty or null arguments leave the previously saved value in place; only clearUserData
        // resets it.
        if (!TextUtils.isEmpty(profileId)) {
            sProfileId = profileId;
        }
        if (!TextUtils.isEmpty(name)) {
            sName = name;
        }
    }

    /**
     * Returns Facebook user profile identifier in use.
     * @return String with Facebook profile identifier.
     */
    public static String getProfileId() {
        // Null until saveUserData receives a non-empty id, and again after clearUserData.
        return sProfileId;
    }

    /**
     * Returns Facebook username identifier in use.
     * @return String with Facebook username identifier.
     */
    public static String getUserName() {
        return sName;
    }
}
