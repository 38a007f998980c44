// Stand-in for the GA/GTM analytics helper library (not available here): exception parsing, ignored.
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmExceptionParser {
    public static void enableExceptionParsing(Context context) {
    }
}
