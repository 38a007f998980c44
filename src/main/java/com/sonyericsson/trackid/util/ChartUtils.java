package com.sonyericsson.trackid.util;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.ServerApiManager;

/**
 * Builds the URLs of the top track charts.
 */
public class ChartUtils {

    private static final String ALL_COUNTRIES = "all";

    private ChartUtils() {
    }

    /**
     * @param size the number of tracks.
     * @return the URL of the top tracks of the user's country, or null before server discovery.
     */
    public static String getTopTracksUrl(String size) {
        String countryCode = ConfigManager.getCountryCode();
        // Any code that is not two characters asks for the chart of all countries.
        if (countryCode == null || countryCode.length() != 2) {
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
}
