/*
 * List of countries taken from the JSON data array, each a Country. fetch blocks until the
 * download from uri finishes and returns null when uri is null.
 */
package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

public class Countries extends JsonEntity {

    /**
     * A list of all the countries.
     */
    public List<Country> data;

    public List<Country> getCountries() {
        return data;
    }

    public static Countries fetch(Uri uri) {
        Countries countries = null;
        if (uri != null) {
            countries = VolleyDownloader.getObjectAndBlock(uri.toString(), Countries.class);
        }
        return countries;
    }

}
