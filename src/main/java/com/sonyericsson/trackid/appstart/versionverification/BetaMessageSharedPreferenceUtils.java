package com.sonyericsson.trackid.appstart.versionverification;

import com.velnenor.trackidcommon.util.Settings;

/**
 * Class to help with the reading and writing of the last show version of the app
 */

public class BetaMessageSharedPreferenceUtils {

    /**
     * A key to where to store the last version used.
     */
    public static final String LAST_SHOWN_VERSION_NUMBER = "LAST_SHOWN_VERSION_NUMBER";
    /**
     * Cached copy of the stored value. Null means it has not been read yet, so a stored null is
     * fetched from Settings on every call.
     */
    private static String sVersion = null;

    /**
     * Use this method to write the version that will be the last one shown.
     * @param version the version name that has been shown
     */
    public static void writeLastShownVersion(String version) {
        Settings.setString(LAST_SHOWN_VERSION_NUMBER, version);
        // The cache is kept in step with Settings, so later reads skip the Settings lookup.
        sVersion = version;
    }

    /**
     * Retrieves the last shown version name
     * @return a string containing the last version name shown.
     */
    public static String readLastShownVersion() {
        if (sVersion == null) {
            sVersion = Settings.getString(LAST_SHOWN_VERSION_NUMBER);
        }
        return sVersion;
    }
}
