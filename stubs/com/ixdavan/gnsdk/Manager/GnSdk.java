// Stand-in for the recognition SDK's (manager API) SDK object (SDK not available here): its licence check refuses every licence, like GnManager.
package com.ixdavan.gnsdk.Manager;

import com.ixdavan.gnsdk.GnManager;
import com.ixdavan.gnsdk.Manager.Android.GnApplicationContext;

public class GnSdk {

    private static GnUser sDefaultUser;

    private GnSdk() {
    }

    /** Checks the licence; it refuses every licence. */
    public static void initialize(GnApplicationContext context, String license, int licenseLength)
            throws GnException {
        throw new GnException((int) GnManager.ERROR_LICENSE_REFUSED, "License refused");
    }

    public static synchronized void setDefaultUser(GnUser user) {
        sDefaultUser = user;
    }

    /** Frees what initialize set up: the default user. */
    public static synchronized void shutdown() {
        sDefaultUser = null;
    }
}
