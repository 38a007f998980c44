/*
 * Artist entity decoded from JSON. It has a blocking fetch by href, a helper that resolves an
 * artist href from a tuid through a media-type link, and an image lookup that falls back to
 * figurative art built from the artist name.
 */
package com.sonyericsson.trackid.model;

import android.text.TextUtils;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

public class Artist extends JsonEntityWithLinks {

    public String id;
    public String artist;
    public String biography;

    /**
     * Waits for the download to finish. A null or empty href returns null and makes no request.
     */
    public static Artist fetch(String href) {
        if (!TextUtils.isEmpty(href)) {
            return VolleyDownloader.getObjectAndBlock(href, Artist.class);
        }
        return null;
    }

    public static String getHref(String tuid) {
        String href = null;
        if (tuid != null) {
            // The result stays null when tuid is null or no matching link is found.
            Link link = Link.getFullLink(tuid, "application/com.velnenor.acr.music.artist+json");
            if (link != null) {
                href = link.href;
            }
        }
        return href;
    }

    @Override
    public Link getImageLink() {
        Link link = super.getImageLink();
        // An empty href counts as no image, so the fallback also covers a link that is present but
        // blank.
        if (link == null || TextUtils.isEmpty(link.href)) {
            link = getFigurativeArtImageLink();
        }
        return link;
    }

    /**
     * Get the figurative art link for the artist.
     *
     * @return Link for image
     */
    public Link getFigurativeArtImageLink() {
        return getFigurativeArtImageLink(this.artist);
    }

}
