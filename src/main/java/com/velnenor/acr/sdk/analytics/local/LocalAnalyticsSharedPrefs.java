/*
 * Keeps a running count and a running sum of float samples for each event name, each event in its
 * own private SharedPreferences file named after the event, so the mean is worked out when read
 * instead of storing every sample. save raises the count by one and adds the value to the sum,
 * getMeanValue divides the sum by the count, and getAmount returns the count. Every method uses
 * the static context set by initialize, so initialize has to run before any read or write.
 */
package com.velnenor.acr.sdk.analytics.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Convenience class to store analytics sums and amounts on shared
 * preferences
 */
class LocalAnalyticsSharedPrefs {

    private static final String KEY_SUM = "analytics.sum";
    private static final String KEY_AMOUNT = "analytics.amount";
    /**
     * Default for both keys when nothing has been stored yet, and the mean returned when the count
     * is zero.
     */
    private static final int DEFAULT_VALUE_ZERO = 0;
    private static Context sContext;

    /**
     * Prevents creating an instance of this class
     */
    private LocalAnalyticsSharedPrefs() {
    }

    /**
     * Sets the context which is required for this class to work.
     */
    static void initialize(Context appContext) {
        sContext = appContext;
    }

    static float getAmount(String eventName) {
        SharedPreferences sharedPrefs = getSharedPreferences(eventName);
        float ammount = readAmount(sharedPrefs);
        return ammount;
    }

    static float getMeanValue(String eventName) {
        SharedPreferences sharedPrefs = getSharedPreferences(eventName);
        float sum = readSum(sharedPrefs);
        float amount = readAmount(sharedPrefs);
        // Example: saving 100, 0 and 100 leaves sum 200 and amount 3, giving a mean of about
        // 66.67; with no saves the amount reads 0 and 0 is returned instead of dividing.
        float mean = amount == 0 ? DEFAULT_VALUE_ZERO : sum / amount;
        return mean;
    }

    static void save(String eventName, float value) {
        SharedPreferences sharedPrefs = getSharedPreferences(eventName);
        float amount = readAmount(sharedPrefs);
        float sum = readSum(sharedPrefs);
        amount++;
        sum += value;
        saveAmount(sharedPrefs, amount);
        saveSum(sharedPrefs, sum);
    }

    private static float readAmount(SharedPreferences sharedPrefs) {
        return sharedPrefs.getFloat(KEY_AMOUNT, DEFAULT_VALUE_ZERO);
    }

    private static float readSum(SharedPreferences sharedPrefs) {
        return sharedPrefs.getFloat(KEY_SUM, DEFAULT_VALUE_ZERO);
    }

    private static void saveAmount(SharedPreferences sharedPrefs, float amount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putFloat(KEY_AMOUNT, amount);
        editor.apply();
    }

    private static void saveSum(SharedPreferences sharedPrefs, float sum) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putFloat(KEY_SUM, sum);
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(String spName) {
        return sContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
