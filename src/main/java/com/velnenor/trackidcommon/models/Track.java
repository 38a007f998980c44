/*
 * Gson model of a recognised track, with static helpers that turn a track id into an API href and
 * download the track object from it. fetch(String) resolves the id through getHref, parses it into
 * a Uri and hands it to fetch(Uri), which returns the Track parsed by
 * VolleyDownloader.getObjectAndBlock, or null when any step has nothing to work with. The instance
 * methods read the parsed fields and the inherited links. Image links fall back to figurative art
 * built from the album, preview hrefs are picked from links with the preview rel, and provider ids
 * are picked from identifiers.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.rest.Rel;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a track. Some Java names differ from the JSON keys; for example, ixdavanId is
 * read from "id".
 */
public class Track extends JsonEntityWithLinks {

    @SerializedName("id")
    public String ixdavanId;

    @SerializedName("track")
    public String trackTitle;

    @SerializedName("artist")
    public String artist;

    @SerializedName("album")
    public String album;

    @SerializedName("genre")
    public String genre;

    @SerializedName("label")
    public String label;

    /**
     * Boxed, so a missing key leaves it null rather than 0.
     */
    @SerializedName("trackNum")
    public Integer trackNum;

    @SerializedName("releaseYear")
    public String releaseYear;

    /**
     * Starts as an empty list so an answer without this key can still be iterated; a JSON null can
     * still set it to null, which the id getters check for.
     */
    @SerializedName("identifiers")
    public List<Identifier> identifiers = new ArrayList<>();

    /**
     * Returns null for a null uri without making any request.
     */
    public static Track fetch(Uri uri) {
        Track track = null;
        if (uri != null) {
            track = VolleyDownloader.getObjectAndBlock(uri.toString(), Track.class);
        }
        return track;
    }

    /**
     * Returns null when the id is null or when no full link of the track type is found for it.
     */
    public static Track fetch(String trackId) {
        Track track = null;
        String trackApiHref = getHref(trackId);
        if (trackApiHref != null) {
            Uri trackApiUri = Uri.parse(trackApiHref);
            track = fetch(trackApiUri);
        }
        return track;
    }

    /**
     * Uses the inherited image link when it has a non-empty href. Otherwise it falls back to the
     * figurative art link for the album, which may itself be null.
     */
    @Override
    public Link getImageLink() {
        Link link = super.getImageLink();
        if (link == null || TextUtils.isEmpty(link.href)) {
            link = getFigurativeArtImageLink();
        }
        return link;
    }

    public Link getFigurativeArtImageLink() {
        return JsonEntityWithLinks.getFigurativeArtImageLink(album);
    }

    public String getSpotifyPreviewHref() {
        return getMusicPreviewHref("spotify");
    }

    /**
     * Returns the href of the first preview link whose provider matches musicProvider ignoring
     * case, where the link's provider and href are both non-empty; otherwise null. An empty
     * musicProvider matches the first link that has any provider.
     */
    public String getMusicPreviewHref(String musicProvider) {
        String href = null;
        List<Link> previewLinks = getPreviewLinks();
        if (!ListUtils.isEmpty(previewLinks) && musicProvider != null) {

            // The order of the preview list decides which link wins when several match.
            for (Link link : previewLinks) {
                if (link != null
                        && !TextUtils.isEmpty(link.musicStreamingProvider)
                        && !TextUtils.isEmpty(link.href)
                        && (link.musicStreamingProvider.equalsIgnoreCase(musicProvider)
                        || TextUtils.isEmpty(musicProvider))) {
                    href = link.href;
                    break;
                }
            }
        }
        return href;
    }

    public List<Link> getPreviewLinks() {
        return getLinksWithRel(Rel.PREVIEW);
    }

    public static String getHref(String trackId){
        String href = null;
        if (trackId != null) {
            Link link = Link.getFullLink(trackId, Type.TRACK);
            if (link != null) {
                href = link.href;
            }
        }
        return href;
    }

    public static String getHrefPublicId(String publicTrackId){
        String href = null;
        if (publicTrackId != null) {
            Link link = Link.getFullLinkWithType(publicTrackId, Type.TRACK, "publicid");
            if (link != null) {
                href = link.href;
            }
        }
        return href;
    }

    /**
     * Scans all identifiers without stopping, so when several have this provider and a non-empty
     * id, the last one is returned; null when none match.
     */
    public String getSpotifyId() {
        String spotifyId = null;
        if(identifiers != null){
            for(Identifier id: identifiers){
                if("spotify".equalsIgnoreCase(id.provider) && !TextUtils.isEmpty(id.id)){
                    spotifyId =  id.id;
                }
            }
        }
        return spotifyId;
    }

    /**
     * Same scan as getSpotifyId with a different provider string, so the last match wins here too.
     */
    public String getDeezerId() {
        String deezerId = null;
        if(identifiers != null){
            for(Identifier id: identifiers){
                if("deezer".equalsIgnoreCase(id.provider) && !TextUtils.isEmpty(id.id)){
                    deezerId =  id.id;
                }
            }
        }
        return deezerId;
    }

    /**
     * Checks only the inherited link, so the album-based fallback in getImageLink does not count
     * as album art.
     */
    public boolean hasAlbumArt() {
        Link link = super.getImageLink();
        return link != null && !TextUtils.isEmpty(link.href);
    }

    /**
     * Compares only id, title, artist and album through TextUtils.equals, so two nulls count as
     * equal, and genre, label, year and identifiers are ignored. A null other gives false.
     */
    public boolean isEqual(Track other) {
        boolean isEqual = false;
        if (other != null
                && TextUtils.equals(ixdavanId, other.ixdavanId)
                && TextUtils.equals(trackTitle, other.trackTitle)
                && TextUtils.equals(artist, other.artist)
                && TextUtils.equals(album, other.album)) {
            isEqual = true;
        }
        return isEqual;
    }
}
