package com.sonyericsson.trackid.model;

import android.text.TextUtils;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

public class Album extends JsonEntityWithLinks {

    /**
     * Image size small
     */
    public static final String IMAGE_SIZE_SMALL = "small";

    /**
     * Image size medium
     */
    public static final String IMAGE_SIZE_MEDIUM = "medium";

    /**
     * Image size large
     */
    public static final String IMAGE_SIZE_LARGE = "large";

    /**
     * Specific paramater for image query
     */
    private static final String QUERY_PARAM_IMAGE = "image=";
    private static final String QUERY_PARAM_SEPARATOR = "&";
    private static final String QUERY_PARAM_START = "?";

    public String id;

    public String album;
    public String artist;
    public List<Track> tracks = new ArrayList<Track>();
    public String releaseYear;

    /**
     * Returns null for a null or empty href without a request; otherwise blocks until the download
     * call returns.
     */
    public static Album fetch(String href) {
        if (!TextUtils.isEmpty(href)) {
            return VolleyDownloader.getObjectAndBlock(href, Album.class);
        }
        return null;
    }

    /**
     * When the server gives no image link or an empty href, falls back to figurative art built
     * from the album title.
     */
    @Override
    public Link getImageLink() {
        Link link = super.getImageLink();
        if (link == null || TextUtils.isEmpty(link.href)) {
            link = getFigurativeArtImageLink();
        }
        return link;
    }

    /**
     * Get the figurative art link for the album.
     *
     * @return Link for image
     */
    public Link getFigurativeArtImageLink() {
        return getFigurativeArtImageLink(this.album);
    }

    /**
     * Overwrite the href for the image set it to image=[value] The expected
     * value is one of the provided by IMAGE_SIZE_ constants.
     *
     * @param imageSizeQueryParam The value for image query param
     * @param rel The rel object
     * @return image link object
     */
    public Link getLinkWithRelSetImageSize(String imageSizeQueryParam, String rel) {
        Link link = getLinkWithRel(rel);
        // only possible to set query param. when both args are provided and
        // there is a href in the link object.
        if (TextUtils.isEmpty(imageSizeQueryParam) || link == null
                || TextUtils.isEmpty(link.href)) {
            // Returns null rather than the unchanged link when the size, the link or its href is
            // missing.
            link = null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(link.href);
            // Example: ".../cover" becomes ".../cover?image=small", and ".../cover?a=1" becomes
            // ".../cover?a=1&image=small".
            if (link.href.contains(QUERY_PARAM_START)) {
                builder.append(QUERY_PARAM_SEPARATOR);
            } else {
                builder.append(QUERY_PARAM_START);
            }
            builder.append(QUERY_PARAM_IMAGE);
            builder.append(imageSizeQueryParam);
            // The href is rewritten on the object returned by getLinkWithRel, not on a new Link.
            link.href = builder.toString();
        }
        return link;
    }
}
