package com.sonyericsson.trackid.util;

import android.os.Build;

/**
 * Utility methods for checking build versions
 */
public class VersionHelper {

    /**
     * Checks if current running version is KitKat or higher
     *
     * @return true if version is KitKat or higher, else false
     */
    public static boolean isKitkatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Checks if current running version is Lollipop
     *
     * @return true if version is Lollipop, else false
     */
    public static boolean isLollipop() {
        // True only for API 21, not 22.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if current running version is Lollipop or higher
     *
     * @return true if version is Lollipop or higher, else false
     */
    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if current running version is KitKat or lower
     *
     * @return true if version is KitKat or lower, else false
     */
    public static boolean isKitkatOrLower() {
        // True up to API 19. KITKAT_WATCH (20) is excluded.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Checks if current running version is lower than JellyBean
     *
     * @return true if version is lower than JellyBean, else false
     */
    public static boolean isLowerThanJellyBean() {
        // Below API 16.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if current running version is higher than JellyBean
     *
     * @return true if version is higher than JellyBean, else false
     */
    public static boolean isHigherThanJellyBean() {
        // Excludes API 16 but includes 17 and 18.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if current running version is Mashmallow or higher
     *
     * @return true if version is Mashmallow or higher, else false
     */
    public static boolean isMashmallowOrHigher() {
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
