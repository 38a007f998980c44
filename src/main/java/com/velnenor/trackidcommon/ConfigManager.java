package com.velnenor.trackidcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Settings;

import java.util.Locale;

/**
 * The Configuration Manager Class retrieves various configurations for Track ID.<br>
 */
public class ConfigManager {

    /** @return the smallest screen width in dp. */
    public static String getSmallestScreenWidthDp() {
        // smallestScreenWidthDp is already in dp and does not change with rotation, so the same
        // string is returned in portrait and landscape.
        Context context = AppContext.get();
        Configuration config = context.getResources().getConfiguration();
        return Integer.toString(config.smallestScreenWidthDp);
    }

    /**
     * Returns the country code stored in {@link Settings}. In debug builds a non-empty country
     * from the debug preferences overrides it.
     */
    public static String getCountryCode() {
        String country = Settings.getString("country-code");
        if (Config.debug) {
            Context ctx = AppContext.get();
            String key = ctx.getString(R.string.key_country);
            // The debug value is read with a null default, so a missing or empty entry keeps the
            // code from Settings.
            String value = getPreferences().getString(key, null);
            if (!TextUtils.isEmpty(value)) {
                country = value;
            }
        }
        return country;
    }

    /**
     * Returns country code from one of two sources:<br/>
     * 1. Country code set by user<br/>
     * 2. Network or SIM info.
     */
    public static String getLocatedCountryCode() {
        // Order of sources: stored or debug country, then network country ISO, then SIM country
        // ISO, then the SIM operator string. Each is used only when every earlier one is null or
        // empty.
        String code = getCountryCode();
        if (TextUtils.isEmpty(code)) {
            Context ctx = AppContext.get();
            TelephonyManager manager = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            code = manager.getNetworkCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = manager.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    // This last fallback is the operator's MCC+MNC digits, for example "31026",
                    // not a letter code, so it never equals a two-letter code such as "cn".
                    code = manager.getSimOperator();
                }
            }
        }
        return code;
    }

    /**
     * Supports only ISO 3166-1 alpha-2.
     *
     * @return True If the current selected country is China CN
     */
    public static boolean isCurrentCountryChina() {
        String countryCode = getLocatedCountryCode();
        // equalsIgnoreCase accepts both the lower-case ISO codes from TelephonyManager and the
        // upper-case codes stored by setCountryCode. A null code gives false.
        return "cn".equalsIgnoreCase(countryCode);
    }

    /** @return The mobile country code (MCC) for the current mobile operator. null if unknown. */
    public static String getMcc() {
        TelephonyManager manager = (TelephonyManager) AppContext.get().getSystemService(
                Context.TELEPHONY_SERVICE);
        String result = null;
        if (manager != null) {
            result = manager.getSimOperator();
            // getSimOperator returns MCC followed by MNC, for example "31026" gives MCC "310".
            // Strings shorter than three characters are returned unchanged.
            if (result != null && result.length() >= 3) {
                result = result.substring(0, 3);
            }
        }
        return result;
    }

    /** @return Operator info based on devices current SIM. */
    public static OperatorInfo getOperatorInfo() {
        TelephonyManager manager = (TelephonyManager) AppContext.get().getSystemService(
                Context.TELEPHONY_SERVICE);
        return new OperatorInfo(manager);
    }

    /** @return The mobile network code (MNC) for the current mobile operator. null if unknown. */
    public static String getMnc() {
        TelephonyManager manager = (TelephonyManager) AppContext.get().getSystemService(
                Context.TELEPHONY_SERVICE);
        String result = null;
        if (manager != null) {
            result = manager.getSimOperator();
            if (result != null && result.length() >= 3) {
                // The MNC is whatever follows the first three digits: "31026" gives "26". An
                // exactly three-character operator string gives "".
                result = result.substring(3);
            }
        }
        return result;
    }

    /** Sets a two-letter country code in shared preferences. */
    public static void setCountryCode(String code) {
        // Only codes of exactly two characters are stored; anything else is silently ignored.
        // Locale.ENGLISH keeps the upper-casing from following locale-specific rules such as
        // Turkish dotted and dotless i.
        if (!TextUtils.isEmpty(code) && code.length() == Config.ISO_3166_1_ALPHA_2) {
            Settings.setString("country-code", code.toUpperCase(Locale.ENGLISH));
        }
    }

    /** @return the user's language code, followed by "-" and the country code if one is set. */
    public static String getUserLanguage() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(country)) {
            // For example language "en" and country "GB" give "en-GB". An empty country leaves
            // just "en".
            lang = lang + "-" + country;
        }
        return lang;
    }

    /** @return the platform name. */
    public static String getApplicationPlatform() {
        return "android";
    }

    /** @return the platform version. */
    public static String getApplicationPlatformVersion() {
        return Config.APPLICATION_PLATFORM_VERSION;
    }

    /**
     * Returns the package name of the Track ID application.
     *
     * @return the package name of this application
     */
    public static String getTrackIdPackageName() {
        Context context = AppContext.get();
        return context.getPackageName();
    }

    /**
     * Returns the version of this application's package. In debug builds a stored update mode
     * is returned instead, if set.
     *
     * @return the version name of this application
     */
    public static String getApplicationVersion() {
        String version = "";
        if (Config.debug) {
            // In debug builds a non-empty stored update mode replaces the real version name.
            version = getUpdateMode();
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        }
        try {
            Context context = AppContext.get();
            // If the package lookup fails, the value from before the try is returned. That is ""
            // in release builds, or the empty or null update mode in debug builds.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns the version code of this application's package.
     *
     * @return the versionCode of this application, null if it cannot be found
     */
    public static String getApplicationVersionCode() {
        String version = null;
        try {
            Context context = AppContext.get();
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The version code is returned as a decimal string, and stays null if the lookup
            // fails.
            version = "" + code;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /** @return the device model name. */
    public static String getDeviceModel() {
        return Config.DEVICE_MODEL;
    }

    /** @return the device manufacturer. */
    public static String getDeviceManafacturer() {
        return Config.DEVICE_MANUFACTURER;
    }

    public static void setUpdateMode(String updateMode) {
        // apply() writes to disk asynchronously, but later reads through getPreferences see the
        // new value at once.
        getPreferences().edit()
                .putString(AppContext.get().getString(R.string.key_update_mode), updateMode).apply();
    }

    private static String getUpdateMode() {
        return getPreferences().getString(AppContext.get().getString(R.string.key_update_mode),
                null);
    }

    private static SharedPreferences getPreferences() {
        // Debug overrides live in their own private preferences file, apart from the values kept
        // by Settings.
        Context ctx = AppContext.get();
        return ctx.getSharedPreferences(ctx.getString(R.string.debug_configurations_file_name),
                Context.MODE_PRIVATE);
    }

    /** Class for holding information about the current mobile operator. */
    public static class OperatorInfo {
        public String simOperator = null;
        public String simOperatorName = null;
        public String networkOperator = null;
        public String networkOperatorName = null;

        /**
         * With a null manager all four fields stay null.
         */
        OperatorInfo(TelephonyManager manager) {
            if (manager != null) {
                simOperator = manager.getSimOperator();
                simOperatorName = manager.getSimOperatorName();
                networkOperator = manager.getNetworkOperator();
                networkOperatorName = manager.getNetworkOperatorName();
            }
        }
    }

}
