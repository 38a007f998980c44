package com.sonyericsson.trackid.util;

import com.sonyericsson.trackid.model.Countries;
import com.sonyericsson.trackid.model.Country;
import android.text.TextUtils;

import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the list of countries the service knows.
 */
public class CountryHelper {

    /**
     * The last list received, kept for callers that accept a cached list.
     */
    private static Countries sCountries;

    private CountryHelper() {
    }

    /**
     * Loads the countries. The listener gets a {@link Countries} object, or null on failure, on
     * the UI thread. Before server discovery the listener is not called.
     *
     * @param listener the listener.
     * @param useCache true to answer with the last received list when there is one.
     */
    public static void loadRegions(final VolleyDownloader.DataListener listener, boolean useCache) {
        if (useCache && sCountries != null) {
            listener.onDataReceived(sCountries);
        } else {
            String url = ServerApiManager.getUrl(Type.COUNTRIES, "lang", ConfigManager.getUserLanguage());
            VolleyDownloader.getObjectAsync(url, Countries.class, new VolleyDownloader.DataListener() {
                @Override
                public void onDataReceived(Object result) {
                    if (result != null) {
                        sCountries = (Countries) result;
                    }
                    listener.onDataReceived(result);
                }
            });
        }
    }

    /**
     * @param countries the countries.
     * @return a new list sorted by country name in the user's language.
     */
    public static List<Country> sortCountryList(List<Country> countries) {
        List<Country> sorted = new ArrayList<>(countries);
        final Collator collator = Collator.getInstance();
        Collections.sort(sorted, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                String nameA = a.countryName != null ? a.countryName : "";
                String nameB = b.countryName != null ? b.countryName : "";
                return collator.compare(nameA, nameB);
            }
        });
        return sorted;
    }

    /**
     * Blocks while the country list is fetched (when none was received yet), so call it off the
     * UI thread.
     *
     * @return the user's country as the service names it; when the list lacks it, a country with
     * the user's code and the device's name for it; with no code at all, the chart of all
     * countries ("all").
     */
    public static Country getDefaultCountry() {
        String countryCode = ConfigManager.getLocatedCountryCode();
        // As in ChartUtils, a code that is not two letters (e.g. an operator's digits) stands
        // for all countries.
        if (TextUtils.isEmpty(countryCode) || countryCode.length() != Config.ISO_3166_1_ALPHA_2) {
            countryCode = "all";
        }
        Countries countries = sCountries;
        if (countries == null) {
            String url = ServerApiManager.getUrl(Type.COUNTRIES, "lang", ConfigManager.getUserLanguage());
            if (url != null) {
                countries = VolleyDownloader.getObjectAndBlock(url, Countries.class);
                if (countries != null) {
                    sCountries = countries;
                }
            }
        }
        if (countries != null && countries.data != null) {
            for (Country country : countries.data) {
                if (country != null && countryCode.equalsIgnoreCase(country.countryCode)) {
                    return country;
                }
            }
        }
        Country country = new Country();
        country.countryCode = countryCode;
        country.countryName = countryCode.length() == Config.ISO_3166_1_ALPHA_2
                ? new Locale("", countryCode).getDisplayCountry() : countryCode;
        return country;
    }
}
