package com.velnenor.trackidcommon.models;

import android.net.Uri;

import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class to make sure that the different ways of adding an image link to a page is always the same.
 */
public abstract class JsonEntityWithLinks extends JsonEntity {

    /**
     * Starts empty so getLinks is non-null unless setLinks or deserialization stores null.
     */
    private List<Link> links = new ArrayList<>();

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Get a link with the specific rel value
     *
     * @param rel the rel value to look for
     * @return the first link found with the rel value, or null if none exist
     */
    public Link getLinkWithRel(String rel) {
        // rel must not be null; null entries in the list are skipped.
        if (!ListUtils.isEmpty(links)) {
            for (Link l : links) {
                if (l != null && rel.equals(l.rel)) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Return all links with the specific rel value
     *
     * @param rel the rel value to look for
     * @return All links found with the rel value, or an empty list if none exist
     */
    public List<Link> getLinksWithRel(String rel) {
        List<Link> link = new ArrayList<>();
        if (!ListUtils.isEmpty(links)) {
            for (Link l : links) {
                if (l != null && rel.equals(l.rel)) {
                    link.add(l);
                }
            }
        }
        return link;
    }

    /**
     * Falls back to the "image.genre" link when no "image" link exists.
     */
    public Link getImageLink() {
        Link link = getLinkWithRel("image");

        if (link == null) {
            link = getLinkWithRel("image.genre");
        }
        return link;
    }

    /**
     * The link to the entity's full document (rel "full"), or null.
     */
    public Link getFullLink() {
        return getLinkWithRel("full");
    }

    /**
     * Only href is set; rel and the other fields stay null.
     */
    public static Link getFigurativeArtImageLink(String albumName) {
        Link iconLink = new Link();
        iconLink.href = FigurativeArtCreator.getAlbumArtUrl(albumName);
        return iconLink;
    }

    /**
     * Null when there is no share link or its href is missing.
     */
    public Uri getShareUri() {
        Uri uri = null;
        Link shareLink = getLinkWithRel("share");
        if (shareLink != null && shareLink.href != null) {
            uri = Uri.parse(shareLink.href);
        }
        return uri;
    }

    public Link getIdentifiersLink() {
        return getLinkWithRel("identifiers");
    }
}
