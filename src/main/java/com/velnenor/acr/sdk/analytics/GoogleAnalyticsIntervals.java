package com.velnenor.acr.sdk.analytics;

import java.util.Locale;

/**
 * This class is in charge of the mapping of logical intervals
 * used in Google Analytic events
 */
class GoogleAnalyticsIntervals {

    private static final int APP_TOTAL_NETWORK_USAGE_INTERVAL_KB = 250;

    private static final int APP_STARTUP_NETWORK_USAGE_INTERVAL_KB = 20;

    /**
     * The size of the history interval, e.g. 10 means 0-9, 10-19 etc.
     * for the recognition history Google analytic cases
     */
    private static final int HISTORY_INTERVAL_SIZE = 10;

    /**
     * The corresponding padded value depends on the maximum size value.
     */

    public static final int MAX_HISTORY_SIZE_VALUE = 999;

    /**
     * gets the interval for the network consumption in app based on a 250KB interval size
     * EG. for 250 it would be 250-500KB
     * 0-249KB -> 0-250KB
     * 250-499KB -> 250-500KB
     */
    /* package */ static String getNetworkConsumptionInterval(long networkDataUsageBytes) {
        // Whole kilobytes, truncated. For example, 300,000 bytes gives 292 KB.
        int networkDataUsageKb = (int)networkDataUsageBytes / 1024;
        // Rounds down to a multiple of 250, and the end is exclusive: 292 KB gives "250-500KB",
        // and 0 to 249 KB gives "0-250KB".
        int startIndex = (networkDataUsageKb / APP_TOTAL_NETWORK_USAGE_INTERVAL_KB) * APP_TOTAL_NETWORK_USAGE_INTERVAL_KB;
        int endIndex = startIndex + APP_TOTAL_NETWORK_USAGE_INTERVAL_KB;
        final String interval = startIndex + "-" + endIndex + "KB";
        return interval;
    }

    /**
     * gets the interval for the network consumption in app on startup based on the APP_STARTUP_NETWORK_USAGE_INTERVAL_KB
     * EG. for 20 it would be 20-40KB
     */
    /* package */ static String getAppStartupNetworkConsumptionInterval(long networkDataUsageBytes) {

        int networkDataUsageKb = (int)networkDataUsageBytes / 1024;
        // Same bucketing in steps of 20: 45 KB gives "40-60KB".
        int startIndex = (networkDataUsageKb / APP_STARTUP_NETWORK_USAGE_INTERVAL_KB) * APP_STARTUP_NETWORK_USAGE_INTERVAL_KB;
        int endIndex = startIndex + APP_STARTUP_NETWORK_USAGE_INTERVAL_KB;
        final String interval = startIndex + "-" + endIndex + "KB";
        return interval;
    }

    /**
     * Gets the interval for the history size for the google analytics cases
     * @param index the index to get the interval for
     * @return the interval in the form start-end. EG. 0-9, 10-19
     */
    /* package */ static String getHistoryInterval(int index) {
        // Integer division truncates toward zero, so index -5 also falls in "000-009". Index 37
        // gives 30, and the end is inclusive at 39, so the result is "030-039".
        int startIndex = (index / HISTORY_INTERVAL_SIZE) * HISTORY_INTERVAL_SIZE;
        int endIndex = startIndex + HISTORY_INTERVAL_SIZE - 1;
        String intervalStart = getPaddedStringValue(startIndex, MAX_HISTORY_SIZE_VALUE);
        String intervalEnd = getPaddedStringValue(endIndex, MAX_HISTORY_SIZE_VALUE);
        String interval = intervalStart + "-" + intervalEnd;
        return interval;
    }

    /**
     * Gets the padded string value(index) based on the maxValue
     * E.g. if the value is 5 and the maxValue is 10 the padded value will be:
     * 05
     * @param index The index to take the value of
     * @param maxValue the maximum value, which determines how many zeros it will pad the index
     * @return the padded value
     */
    private static String getPaddedStringValue(int index, int maxValue) {
        // The width comes from the digit count of maxValue, so 999 pads to 3 digits.
        String temp = ""+maxValue;
        return zeroPadNumber(index, temp.length());
    }

    /**
     * Takes an integer and zero-pads it with leading zeroes to a width of
     * n digits. i.e. for (5, 3) we return "005"
     *
     * @param numberToPad the number to pad
     * @param n the minimum number of digits of the result
     * @return the padded number as a String
     */
    private static String zeroPadNumber(int numberToPad, int n) {
        // The width is only a minimum, so 1234 stays "1234". Locale.US keeps the digits ASCII on
        // every device locale.
        return String.format(Locale.US, "%0" + n + "d", numberToPad);
    }



}
