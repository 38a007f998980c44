// Stand-in for the GA/GTM analytics helper library (not available here): logging switch, ignored.
package com.velnenor.gagtmhelper;

public class GaGtmLog {
    public static void enable(boolean enable) {
    }
}
