// Stand-in for the recognition SDK's manager (SDK not available here): its licence check refuses every licence.
package com.ixdavan.gnsdk;

import android.content.Context;

public class GnManager {

    /** Error code of a refused licence; not one of the communication errors. */
    public static final long ERROR_LICENSE_REFUSED = 0x90800B01L;

    public GnManager(Context context, String license, GnLicenseInputMode mode) throws GnException {
        throw new GnException(ERROR_LICENSE_REFUSED, "License refused");
    }

    public static String version() {
        return "0.0-standin";
    }

    public static String productVersion() {
        return "0.0-standin";
    }
}
