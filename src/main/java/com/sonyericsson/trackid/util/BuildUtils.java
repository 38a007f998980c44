package com.sonyericsson.trackid.util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device build.
 */
public class BuildUtils {

    private BuildUtils() {
    }

    /**
     * @return true if the device maker is Sony.
     */
    public static boolean isSonyDevice() {
        // An English locale keeps the lowercase match independent of the device locale.
        return Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("sony");
    }
}
