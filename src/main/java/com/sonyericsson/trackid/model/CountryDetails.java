/*
 * Per-country configuration: music and notification properties plus feature enablers. fetch builds
 * the country endpoint from the server API table, the configured country code and the user
 * language, then blocks on the download. If the API table is missing, the country code is empty or
 * no URI resolves, it returns null without making a request.
 */
package com.sonyericsson.trackid.model;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

public class CountryDetails extends JsonEntityWithLinks {

    public String countryCode;
    public String countryName;
    public MusicProperties musicProperties;
    public NotificationProperties notificationProperties;

    /**
     * Features/enablers.
     */
    public Enablers enablers;

    /**
     * Gives enablers a default value, so a directly constructed object has non-null enablers and
     * their nested defaults.
     */
    public CountryDetails() {
        enablers = new Enablers();
    }

    public static CountryDetails fetch() {
        String href = getCountryApiHref();
        CountryDetails countryDetails = null;
        if (href != null) {
            countryDetails = VolleyDownloader.getObjectAndBlock(href, CountryDetails.class);
        }
        return countryDetails;
    }

    private static String getCountryApiHref() {
        String href = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null) {
            String countryCode = ConfigManager.getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                // Only the country code is checked for emptiness. The language is passed on
                // exactly as it is returned.
                String lang = ConfigManager.getUserLanguage();
                Uri uri = serverApis.getUri("application/com.velnenor.acr.countries.country+json",
                        "cc", countryCode, "lang", lang);
                if (uri != null) {
                    href = uri.toString();
                }
            }
        }
        return href;
    }
}
