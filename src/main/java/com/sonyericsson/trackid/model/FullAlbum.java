package com.sonyericsson.trackid.model;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pojo class for full album info
 */
public class FullAlbum extends JsonEntityWithLinks {

    public String id;

    public String album;

    public String artist;

    public String releaseYear;

    public List<Track> tracks = new ArrayList<>();

    /**
     * Method for load entity from URI
     * Note: need to be called from background thread due blocking call.
     *
     * @param uri for required object
     *
     * @return FullAlbum if found, null otherwise
     */
    public static FullAlbum fetch(Uri uri) {
        // A null uri returns null without starting any download.
        if (uri == null) {
            return null;
        }
        return VolleyDownloader.getObjectAndBlock(uri.toString(), FullAlbum.class);
    }

    @Override
    public Link getImageLink() {
        Link link = super.getImageLink();
        // The inherited image link is used only if it has a non-empty href. Otherwise the
        // figurative art link built from the album title is used.
        if (link == null || TextUtils.isEmpty(link.href)) {
            link = getFigurativeArtImageLink();
        }
        return link;
    }

    public Link getFigurativeArtImageLink() {
        // Only the album title is passed, so two albums with the same title get the same
        // figurative art link.
        return JsonEntityWithLinks.getFigurativeArtImageLink(album);
    }
}
