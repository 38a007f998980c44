/*
 * Chart of tracks decoded from the JSON data array. fetch blocks on the download and returns null
 * for a null href.
 */
package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

public class Chart extends JsonEntity {

    /**
     * A list of all the tracks.
     */
    public List<Track> data;

    public List<Track> getChart() {
        return data;
    }

    public static Chart fetch(String href) {
        Chart chart = null;
        if (href != null) {
            // The href is parsed and turned back into a string before the request. Unlike
            // Artist.fetch, an empty href is not rejected here.
            Uri uri = Uri.parse(href);
            chart = VolleyDownloader.getObjectAndBlock(uri.toString(), Chart.class);
        }
        return chart;
    }

}
