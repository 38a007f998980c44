package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * Live list.
 */
public class LiveList extends JsonEntity {

    /**
     * Live list
     */
    public List<LiveItem> data;

    /**
     * Get live list.
     *
     * @return live items
     */
    public List<LiveItem> getLive() {
        return data;
    }

    /**
     * Fetch from given url.
     *
     * @param uri The uri to use for fetching the live data.
     * @return live list
     */
    public static LiveList fetch(Uri uri) {
        LiveList liveList = null;
        // A null uri returns null without a request; otherwise the call blocks until
        // getObjectAndBlock returns.
        if (uri != null) {
            liveList = VolleyDownloader.getObjectAndBlock(uri.toString(), LiveList.class);
        }
        return liveList;
    }

}
