/*
 * Keeps, for each metric, a running count and sum of saved values, from which it derives the mean.
 * Each metric key names its own SharedPreferences file, so the same two entry keys serve every
 * metric. Example: saving 100, 0 and 100 under one key stores amount 3 and sum 200, giving a mean
 * of about 66.67.
 */
package com.velnenor.trackidcommon.analytics.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.trackidcommon.util.AppContext;

/**
 * This helper class handles the shared preferences with respect to the locally tracked analytics.
 */
class LocalAnalyticsSharedPrefs {

    private LocalAnalyticsSharedPrefs() {
    }

    private static final String KEY_AMOUNT = "analytics.amount";
    private static final String KEY_SUM = "analytics.sum";

    /**
     * The int default widens to 0f, so a metric with no saves reads as amount 0 and sum 0.
     */
    private static final int DEFAULT_VALUE_ZERO = 0;

    static float getAmount(String key) {
        SharedPreferences prefs = getSharedPreferences(key);
        return readAmount(prefs);
    }

    static float getMeanValue(String key) {
        SharedPreferences prefs = getSharedPreferences(key);
        float sum = readSum(prefs);
        float amount = readAmount(prefs);
        // With no saves this is 0f / 0f, which is NaN, so callers must be ready to map NaN.
        float mean = sum / amount;

        return mean;
    }

    /**
     * Reads both totals, adds one sample, and writes them back as two separate apply() edits; the
     * count is stored as a float.
     */
    static void save(String key, float value) {
        SharedPreferences prefs = getSharedPreferences(key);
        float amount = readAmount(prefs);
        float sum = readSum(prefs);
        amount += 1;
        sum += value;

        saveAmount(prefs, amount);
        saveSum(prefs, sum);
    }

    private static float readAmount(SharedPreferences prefs) {
        return prefs.getFloat(KEY_AMOUNT, DEFAULT_VALUE_ZERO);

    }

    private static float readSum(SharedPreferences prefs) {
        return prefs.getFloat(KEY_SUM, DEFAULT_VALUE_ZERO);
    }

    private static void saveAmount(SharedPreferences prefs, float latestValidValue) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putFloat(KEY_AMOUNT, latestValidValue);
        prefsEditor.apply();
    }

    private static void saveSum(SharedPreferences prefs, float latestValidValue) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putFloat(KEY_SUM, latestValidValue);
        prefsEditor.apply();
    }

    /**
     * The metric key becomes the preferences file name in private mode, which keeps each metric's
     * amount and sum apart from the others.
     */
    private static SharedPreferences getSharedPreferences(String category) {
        return AppContext.get().getSharedPreferences(category, Context.MODE_PRIVATE);
    }
}
