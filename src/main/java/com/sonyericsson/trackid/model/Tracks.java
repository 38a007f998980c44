/*
 * Track list from the JSON data array. fetch blocks until the download from uri completes and
 * returns null for a null uri. getTracks returns the list field itself, not a copy.
 */
package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * Tracks.
 */
public class Tracks extends JsonEntity {

    /**
     * A list of all the tracks.
     */
    public List<Track> data;

    public List<Track> getTracks() {
        return data;
    }

    public static Tracks fetch(Uri uri) {
        Tracks tracks = null;
        if (uri != null) {
            tracks = VolleyDownloader.getObjectAndBlock(uri.toString(), Tracks.class);
        }
        return tracks;
    }

}
