/*
 * Keeps app settings in one SharedPreferences file, opened the first time any getter or setter
 * runs, using the context from AppContext.get(). Each String-keyed method takes the Settings.class
 * lock, fetches the shared instance through getInstance() and reads it or writes it with apply().
 * The Feature overloads turn the enum constant into its key with toString() and call the
 * String-keyed form, so both forms reach the same stored values. Opening the file also stores a
 * first-use timestamp once, when none is there yet.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wrapper for SharedPreferences with out elegant generic API.
 */
public class Settings {
    /**
     * Name of the preferences file; changing it opens a different file, and values written under
     * the old name are no longer read.
     */
    public static final String SETTINGS_FILE_NAME = "acr-settings";
    /**
     * Created by getInstance() on first use and reused after that; it is guarded by the
     * Settings.class lock.
     */
    private static SharedPreferences sSharedPrefs = null;

    /**
     * Each constant is stored under its toString() value, which is the constant name because the
     * enum does not override it, so renaming a constant leaves its saved value behind under the
     * old key.
     */
    public enum Feature {
        USER_ENTER_APP_TIMESTAMP_MS,
        LOCATION_USE_GEO_CODING,
        NOTIFICATIONS_LAST_NOTIFICATION_INTERACTION,
        NOTIFICATIONS_LAST_NOTIFICATION_TYPE,
        NOTIFICATIONS_DISMISS_IN_A_ROW_UNTIL_DISABLE,
        NOTIFICATIONS_LAST_HISTORY_TIMESTAMP,
        NOTIFICATIONS_LAST_APP_UPDATE_VERSION,
        BUBBLE_ACTION_BAND,
        BUBBLE_NEW_AND_RISING,
        BUBBLE_CHART_COUNTRY,
        BUBBLE_BOOKMARK,
        BUBBLE_SEARCH,
        LOCATION_ANSWER,
        RECORD_AUDIO_ANSWER,
        APP_FIRST_USE_TIMESTAMP_MS,
        FIRST_TRACKING_HINT_SHOWN,
        IXDAVAN_FAILS_TO_INIT_COUNT,
        DEBUG_FLUX_RANDOM_VALUE,
        SHOW_SEN_REMOVED_DIALOG,
        DATA_CONSUMPTIOM_DIALOG_SHOWN,
        CHART_TOP_TRACKS_CC,
        CHART_TRENDING_TRACKS_CC,
        EFFECT_BLUR_SPEED_FAST,
        SAMPLE_RATE,
        MUSIC_AUDIO_SEARCH_AVAILABLE,
        NOTIFICATIONS_ENABLE,
        SEN_WARNING_LAST_TIME_DAYS,
    }

    public final class Value {
        public static final int NOTIFICATION_TYPE_HISTORY_ITEM = 1;
        public static final int NOTIFICATION_TYPE_TRENDING_ITEM = 2;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this call sees the new value.
     */
    public static void setString(String key, String x) {
        synchronized (Settings.class) {
            getInstance().edit().putString(key, x).apply();
        }
    }

    /**
     * Returns null when the key has never been stored or has been removed.
     */
    public static String getString(String key) {
        synchronized (Settings.class) {
            return getInstance().getString(key, null);
        }
    }

    public static String getString(Feature feature) {
        return getString(feature.toString());
    }

    public static void setString(Feature feature, String value) {
        setString(feature.toString(), value);
    }

    public static void setBool(String key, boolean x) {
        synchronized (Settings.class) {
            getInstance().edit().putBoolean(key, x).apply();
        }
    }

    public static void setFloat(String key, float value) {
        synchronized (Settings.class) {
            getInstance().edit().putFloat(key, value).apply();
        }
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBool(String key) {
        synchronized (Settings.class) {
            return getInstance().getBoolean(key, false);
        }
    }

    public static boolean getBool(String key, boolean defaultValue) {
        synchronized (Settings.class) {
            return getInstance().getBoolean(key, defaultValue);
        }
    }

    public static void setInt(String key, int x) {
        synchronized (Settings.class) {
            getInstance().edit().putInt(key, x).apply();
        }
    }

    /**
     * Returns 0 when the key is absent, the same value a stored 0 gives.
     */
    public static int getInt(String key) {
        synchronized (Settings.class) {
            return getInstance().getInt(key, 0);
        }
    }

    public static int getInt(String key, int defaultValue) {
        synchronized (Settings.class) {
            return getInstance().getInt(key, defaultValue);
        }
    }

    /** Older form of {@link #getInt(String)}; the settings file does not depend on the context. */
    public static int getSharedPrefsInt(Context context, String key) {
        return getInt(key);
    }

    /** Older form of {@link #setInt(String, int)}. */
    public static void setSharedPrefsInt(Context context, String key, int value) {
        setInt(key, value);
    }

    /** Older form of {@link #getBool(String)}; the settings file does not depend on the context. */
    public static boolean getSharedPrefsBoolean(Context context, String key) {
        return getBool(key);
    }

    /** Older form of {@link #setBool(String, boolean)}. */
    public static void setSharedPrefsBoolean(Context context, String key, boolean value) {
        setBool(key, value);
    }

    /**
     * Reads without taking the lock and returns 0 when the key is absent; callers outside the
     * class reach it only through getFloat(Feature).
     */
    private static float getFloat(String key) {
        return getInstance().getFloat(key, 0);
    }

    public static void setLong(String key, long x) {
        synchronized (Settings.class) {
            getInstance().edit().putLong(key, x).apply();
        }
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLong(String key) {
        synchronized (Settings.class) {
            return getInstance().getLong(key, 0);
        }
    }

    public static long getLong(String key, long defaultValue) {
        synchronized (Settings.class) {
            return getInstance().getLong(key, defaultValue);
        }
    }

    public static boolean getBool(Feature feature, boolean defaultValue) {
        return getBool(feature.toString(), defaultValue);
    }

    public static void setBool(Feature feature, boolean value) {
        setBool(feature.toString(), value);
    }

    public static int getInt(Feature feature) {
        return getInt(feature.toString());
    }

    public static int getInt(Feature feature, int defaultValue) {
        return getInt(feature.toString(), defaultValue);
    }

    public static float getFloat(Feature feature) {
        return getFloat(feature.toString());
    }

    public static void setFloat(Feature feature, float value) {
        setFloat(feature.toString(), value);
    }

    public static void setInt(Feature feature, int value) {
        setInt(feature.toString(), value);
    }

    public static void setLong(Feature feature, long value) {
        setLong(feature.toString(), value);
    }

    public static long getLong(Feature feature) {
        return getLong(feature.toString());
    }

    public static long getLong(Feature feature, long defaultValue) {
        return getLong(feature.toString(), defaultValue);
    }

    /**
     * @return whether the user is signed in with the SEN account (the status SENHelper keeps)
     */
    public static boolean isLoggedInSEN() {
        // Reads the literal key "sen-login-status" rather than a Feature constant, so it matches
        // only writers that use exactly this string; absent means false.
        return getBool("sen-login-status");
    }

    /**
     * @return the day (whole days since 1970, UTC) the "SEN will be removed" warning was last
     * shown; 0 when never
     */
    public static int getLastTimeSenWarningDays() {
        // 0 means the warning has never been recorded, because 0 is also the default passed for an
        // absent key.
        return getInt(Feature.SEN_WARNING_LAST_TIME_DAYS, 0);
    }

    /**
     * @param days the day (whole days since 1970, UTC) the "SEN will be removed" warning is shown
     */
    public static void setLastTimeSenWarningDays(int days) {
        setInt(Feature.SEN_WARNING_LAST_TIME_DAYS, days);
    }

    /**
     * After removal, each getter returns its default again, for example 0 from getInt(String).
     */
    public static void removePreference(String key) {
        synchronized (Settings.class) {
            getInstance().edit().remove(key).apply();
        }
    }

    /**
     * The map holds every stored key, including APP_FIRST_USE_TIMESTAMP_MS, which is written when
     * the file is first opened.
     */
    public static Map<String, ?> getAllPreferences() {
        synchronized (Settings.class) {
            return getInstance().getAll();
        }
    }

    private static SharedPreferences getInstance() {
        synchronized (Settings.class) {
            // Creating the instance under the lock means only one instance is built, and the
            // first-use check runs once per process.
            if (sSharedPrefs == null) {
                sSharedPrefs = AppContext.get().getSharedPreferences(SETTINGS_FILE_NAME,
                        Context.MODE_PRIVATE);
                // Runs only when the instance is created here, before any caller gets it, so reads
                // made afterwards can find the timestamp.
                storeFirstUsageTimestamp(sSharedPrefs);
            }

            return sSharedPrefs;
        }
    }

    /**
     * Writes the current time in milliseconds under APP_FIRST_USE_TIMESTAMP_MS only when the
     * stored value is missing or 0.
     */
    private static void storeFirstUsageTimestamp(SharedPreferences sharedPrefs) {
        String key = Feature.APP_FIRST_USE_TIMESTAMP_MS.toString();
        Long time = sharedPrefs.getLong(key, 0);
        // A missing key reads as 0, so a stored 0 is treated as missing too: if some caller sets
        // the key to 0, the next process start replaces it with the current time.
        if (time == 0) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(key, System.currentTimeMillis());
            editor.apply();
        }
    }

}
