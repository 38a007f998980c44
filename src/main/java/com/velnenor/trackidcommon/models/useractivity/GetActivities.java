package com.velnenor.trackidcommon.models.useractivity;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Paging;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * One page of the user's activities as the server sends it: {paging, data:[...]}.
 */
public class GetActivities extends JsonEntity {

    public Paging paging;
    public List<GetActivityData> data;

    /**
     * Downloads a page of activities. Blocks, so it must not run on the UI thread.
     *
     * @param uri the activities link with its query (lang, limit, offset)
     * @return the page, or null when the uri is null or the download fails
     */
    public static GetActivities fetch(Uri uri) {
        GetActivities activities = null;
        if (uri != null) {
            activities = VolleyDownloader.getObjectAndBlock(uri.toString(), GetActivities.class);
        }
        return activities;
    }
}
