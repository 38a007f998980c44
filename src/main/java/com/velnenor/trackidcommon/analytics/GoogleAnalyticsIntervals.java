package com.velnenor.trackidcommon.analytics;

import java.util.Locale;

/**
 * Class containing functionality related to grouping numbers in ranges.
 */
class GoogleAnalyticsIntervals {

    private static final int APP_TOTAL_NETWORK_USAGE_INTERVAL_KB = 250;
    private static final int APP_STARTUP_NETWORK_USAGE_INTERVAL_KB = 20;
    private static final int HISTORY_INTERVAL_SIZE = 10;
    public static final int MAX_HISTORY_SIZE_VALUE = 999;

    /**
     * Get string indicating within which interval networkDataUsageBytes falls.
     * Example: if networkDataUsageBytes = 1870000, this method will return
     * "1750-2000KB"
     *
     * @param networkDataUsageBytes number of bytes transferred using network
     * @return network usage interval
     */
    static String getNetworkConsumptionInterval(long networkDataUsageBytes) {
        // The division happens in long before narrowing to int, so only a result above
        // Integer.MAX_VALUE KB would wrap. Example: 1870000 bytes is 1826 KB (1024 bytes each),
        // and 1826 / 250 = 7, so min is 1750.
        int networkDataUsageKb = (int) (networkDataUsageBytes / 1024);

        int min = (networkDataUsageKb / APP_TOTAL_NETWORK_USAGE_INTERVAL_KB)
                * APP_TOTAL_NETWORK_USAGE_INTERVAL_KB;

        // The upper bound equals the next bucket's lower bound, so exactly 2000 KB falls in
        // "2000-2250KB".
        int max = min + APP_TOTAL_NETWORK_USAGE_INTERVAL_KB;

        String interval = min + "-" + max + "KB";

        return interval;
    }

    /**
     * Get string indicating within which interval networkDataUsageBytes falls.
     * Example: if networkDataUsageBytes = 234000, this method will return
     * "220-240KB"
     *
     * @param networkDataUsageBytes number of bytes transferred using network
     * @return network usage interval
     */
    static String getAppStartupNetworkConsumptionInterval(long networkDataUsageBytes) {
        // The cast binds before the division, so the byte count itself is narrowed to int and
        // wraps above Integer.MAX_VALUE bytes. Example: 234000 / 1024 = 228, and 228 / 20 = 11,
        // giving min 220 and max 240.
        int networkDataUsageKb = (int) networkDataUsageBytes / 1024;

        int min = (networkDataUsageKb / APP_STARTUP_NETWORK_USAGE_INTERVAL_KB)
                * APP_STARTUP_NETWORK_USAGE_INTERVAL_KB;

        int max = min + APP_STARTUP_NETWORK_USAGE_INTERVAL_KB;

        String interval = min + "-" + max + "KB";

        return interval;
    }

    /**
     * Get string indicating within which interval historyIndex falls.
     * Example: if historyIndex = 89, this method will return "080-089"
     *
     * @param historyIndex index of the history item
     * @return history index interval
     */
    static String getHistoryInterval(int historyIndex) {
        // Integer division truncates toward zero, so negative indices from -9 to -1 also yield
        // "000-009".
        int min = (historyIndex / HISTORY_INTERVAL_SIZE) * HISTORY_INTERVAL_SIZE;

        // Unlike the network buckets, max here is inclusive, so index 89 falls in 80 to 89.
        int max = min + HISTORY_INTERVAL_SIZE - 1;

        // The padding is a minimum width equal to the length of "999", which is three digits.
        // Index 1000 therefore gives "1000-1009".
        String intervalMin = getPaddedStringValue(min, MAX_HISTORY_SIZE_VALUE);
        String intervalMax = getPaddedStringValue(max, MAX_HISTORY_SIZE_VALUE);
        String interval = intervalMin + "-" + intervalMax;

        return interval;
    }

    private static String getPaddedStringValue(int number, int maxValue) {
        String max = "" + maxValue;
        return zeroPadNumber(number, max.length());
    }

    /**
     * Method pads number with zeros to make number n digits long
     *
     * @param numberToPad number to pad
     * @param n number of digits to pad to
     * @return padded output
     */
    private static String zeroPadNumber(int numberToPad, int n) {
        // Locale.US keeps the output in ASCII digits, whereas some default locales would format
        // with other digit characters.
        return String.format(Locale.US, "%0" + n + "d", numberToPad);
    }

}
