package com.velnenor.trackidcommon.util;

import java.text.DateFormat;

/**
 * Holding the format objects is a facility to get/set dates correct as per the
 * current regional settings on the device.
 */
public final class DateUtils {

    /**
     * Created from the device settings on first use and then cached. Later format changes are not
     * seen while the process lives.
     */
    private static DateFormat sDateFormat;
    private static DateFormat sTimeFormat;

    public static DateFormat getShortDateFormat() {
        if (sDateFormat == null) {
            sDateFormat = android.text.format.DateFormat.getDateFormat(AppContext.get());
        }
        return sDateFormat;
    }

    public static DateFormat getShortTimeFormat() {
        if (sTimeFormat == null) {
            sTimeFormat = android.text.format.DateFormat.getTimeFormat(AppContext.get());
        }
        return sTimeFormat;
    }


}
