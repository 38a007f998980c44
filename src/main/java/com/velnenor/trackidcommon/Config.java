package com.velnenor.trackidcommon;

import android.os.Build;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Field;

/**
 * Build-wide constants, plus the debug flag that controls extra diagnostics such as stack traces
 * on failed authentication.
 */
public class Config {

    /**
     * Logging tag.
     */
    public static final String TAG = Config.class.getSimpleName();
    /**
     * Application id.
     */
    public static final String APPLICATION_TAG = "TrackId-Common";
    /**
     * The code used for all regions.
     */
    public static final String GLOBAL_CODE = "all";
    /**
     * Application platform.
     */
    public static final String APPLICATION_PLATFORM = "android";
    /**
     * Application platform version.
     */
    public static final String APPLICATION_PLATFORM_VERSION = String.valueOf(android.os.Build.VERSION.SDK_INT);
    /**
     * The model of the device.
     */
    public static final String DEVICE_MODEL = Build.MODEL;

    /**
     * The manufacturer of the device.
     */
    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;

    /**
     * Generic debug flag, to enable debug for the build. <br>
     * (Default initialize to FALSE for release builds)
     */
    public static Boolean debug = false;

    /**
     * Length of an ISO 3166-1 alpha-2 country code.
     */
    public static final int ISO_3166_1_ALPHA_2 = 2;

    /**
     * Initialize the 'debug' value based on existing setting for DEBUG of BuildConfig.
     * <br>
     * NOTE: Invoke this after the AppContext has been set.
     */
    public static void initializeDebugValue() {

        try {

            // Reads DEBUG by reflection from the BuildConfig class in the app's own package,
            // because that class is generated per app. getField finds only public fields.
            String buildConfigClassName = AppContext.get().getPackageName() + ".BuildConfig";
            Class<?> clazz = Class.forName(buildConfigClassName);
            if (clazz != null) {
                Field fieldDebug = clazz.getField("DEBUG");
                if (fieldDebug != null) {
                    Object valueObj = fieldDebug.get(null);
                    if (valueObj != null && valueObj instanceof Boolean) {
                        // Update the debug field
                        debug = (Boolean) valueObj;
                    }
                }
            }

        } catch (ClassNotFoundException e) {
            // On any of these failures debug keeps its current value, which is false unless it was
            // set elsewhere.
            Log.e("Could not fetch BuildConfig.DEBUG value. Using FALSE as default", e);
        } catch (NoSuchFieldException e) {
            Log.e("Could not fetch BuildConfig.DEBUG value. Using FALSE as default", e);
        } catch (IllegalAccessException e) {
            Log.e("Could not fetch BuildConfig.DEBUG value. Using FALSE as default", e);
        }

    }

}
