package com.velnenor.trackidcommon.util;

import android.content.pm.PackageManager;

/**
 * Helper to get information about the installed packages.
 */
public class InstalledPackages {

    /**
     * Checks if a package exists.
     *
     * @param packagename The package to check if it exists
     * @return true if the package exists, false if it does not
     */
    public static boolean isPackageInstalled(String packagename) {
        try {
            // Only success of the lookup matters. Flags 0 asks for no extra data, and an unknown
            // package throws NameNotFoundException.
            AppContext.get().getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
