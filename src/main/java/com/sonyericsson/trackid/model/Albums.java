package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.List;

/**
 * Data container for Albums
 */
public class Albums extends JsonEntity {

    /**
     * A list of all albums.
     */
    public List<Album> data;

    /**
     * Getter function for data.
     * @return A list of albums.
     */
    public List<Album> getAlbums() {return data;}


    /**
     * Blocks the calling thread until the download finishes. A null uri returns null without any
     * request.
     */
    public static Albums fetch(Uri uri) {
        if (uri != null) {
            return VolleyDownloader.getObjectAndBlock(uri.toString(), Albums.class);
        }
        return null;
    }
}
