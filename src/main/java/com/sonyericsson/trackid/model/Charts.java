package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * Container class with the full list of all available chart types
 */
public class Charts extends JsonEntity {
    /**
     * List of charts types available (The ones the backend knows about)
     */
    public List<Chart> data;

    /**
     * Gets the list of charts available
     *
     * @return The list of charts
     */
    public List<Chart> getCharts() {
        // Returns the public field itself, not a copy, so callers share this list.
        return data;
    }

    /**
     * Fetch a charts list from the backend
     *
     * @param moreData uri to list the charts list
     * @return The charts list, or null if the uri is null
     */
    public static Charts fetch(Uri moreData) {
        Charts charts = null;
        // A null uri skips the download entirely, so callers must handle a null result as well as
        // whatever the downloader returns.
        if (moreData != null) {
            charts = VolleyDownloader.getObjectAndBlock(moreData.toString(),
                    Charts.class);
        }
        return charts;
    }
}
