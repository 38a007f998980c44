/*
 * Holds the list of country strings that is parsed from a JSON document at a fixed endpoint; fetch
 * hands that URL and this class to VolleyDownloader.getObjectAndBlock and returns its result.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * Model for list of countries were sen is available
 */
public class SenCountries extends JsonEntity {

    public static final String SEN_COUNTRIES_URL = "https://api.example/v1/sen/npam.json";
    public List<String> countries;

    public static SenCountries fetch() {
        return VolleyDownloader.getObjectAndBlock(SEN_COUNTRIES_URL, SenCountries.class);
    }
}
