package com.sonyericsson.trackid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.trackid.model.Country;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.ServerApiManager;

/**
 * Builds the URLs of the top track charts.
 */
public class ChartUtils {

    private static final String ALL_COUNTRIES = "all";

    /**
     * Preferences holding the country the user picked for each chart, keyed by the chart's
     * mime type.
     */
    private static final String PREFS_CHART_COUNTRY = "chart_country";

    private ChartUtils() {
    }

    /**
     * @param size the number of tracks.
     * @return the URL of the top tracks of the user's country, or null before server discovery.
     */
    public static String getTopTracksUrl(String size) {
        String countryCode = ConfigManager.getCountryCode();
        // Any code that is not two characters asks for the chart of all countries.
        if (countryCode == null || countryCode.length() != Config.ISO_3166_1_ALPHA_2) {
            countryCode = ALL_COUNTRIES;
        }
        return getTrendingUrl(countryCode, size);
    }

    /**
     * @param size the number of tracks.
     * @return the URL of the top tracks of all countries, or null before server discovery.
     */
    public static String getGlobalTopTracksUrl(String size) {
        return getTrendingUrl(ALL_COUNTRIES, size);
    }

    private static String getTrendingUrl(String countryCode, String size) {
        return ServerApiManager.getUrl(Type.TRACK_TRENDINGS,
                "cc", countryCode,
                "lang", ConfigManager.getUserLanguage(),
                "image", "small",
                "limit", size);
    }

    /**
     * @param countryCode the country of the chart.
     * @param mimeType the kind of chart (e.g. {@link Type#TRACK_TRENDINGS} or {@link Type#TRACK_NEW}).
     * @return the URL of that chart for the country, or null before server discovery.
     */
    public static String getCountryTrendingUrl(String countryCode, String mimeType) {
        return ServerApiManager.getUrl(mimeType,
                "cc", countryCode,
                "lang", ConfigManager.getUserLanguage(),
                "image", "small");
    }

    /**
     * @param mimeType the kind of chart.
     * @return the country code the user picked for this chart, or null if none was picked.
     */
    public static String getStoredCountry(String mimeType) {
        return getChartCountryPrefs().getString(mimeType, null);
    }

    /**
     * Stores the country the user picked for a chart.
     * @param mimeType the kind of chart.
     * @param countryCode the picked country code.
     */
    public static void setChartCountry(String mimeType, String countryCode) {
        getChartCountryPrefs().edit().putString(mimeType, countryCode).apply();
    }

    /**
     * Blocks while the default country is looked up, so call it off the UI thread.
     * @param mimeType the kind of chart.
     * @return the country picked for this chart, else the code of the default country.
     */
    public static String getSelectedChartCountry(String mimeType) {
        String countryCode = getStoredCountry(mimeType);
        if (countryCode == null) {
            Country country = CountryHelper.getDefaultCountry();
            if (country != null) {
                countryCode = country.countryCode;
            }
        }
        return countryCode;
    }

    private static SharedPreferences getChartCountryPrefs() {
        return AppContext.get().getSharedPreferences(PREFS_CHART_COUNTRY, Context.MODE_PRIVATE);
    }
}
