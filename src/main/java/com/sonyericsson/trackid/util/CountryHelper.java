package com.sonyericsson.trackid.util;

import com.sonyericsson.trackid.model.Countries;
import com.sonyericsson.trackid.model.Country;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
}
