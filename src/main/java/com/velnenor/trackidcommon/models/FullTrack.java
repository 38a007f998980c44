/*
 * Models a track parsed from the server's JSON and fetches it by id. getTrackUri asks the server
 * API table for a track URI that carries the id and the user's language. fetch(Uri) adds a country
 * code and blocks until the downloader returns the parsed object. For its image, the track falls
 * back from its own links to generated figurative art seeded by the album name, and its preview
 * href comes from the link with rel "preview".
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.UrlBuilder;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

public class FullTrack extends JsonEntityWithLinks {

    public String id;
    public String artist;
    public String track;
    public String album;
    public String isrc;
    public String genre;
    public String label;
    public String releaseYear;
    public Integer trackNum;
    public List<Identifier> identifiers = new ArrayList<>();

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    /**
     * Returns null for a null uri; otherwise the calling thread waits until the downloader
     * returns.
     */
    public static FullTrack fetch(Uri uri) {
        FullTrack track = null;
        if (uri != null) {
            UrlBuilder builder = new UrlBuilder(uri.toString());
            builder.appendCountryCode();
            String uriStr = builder.toString();
            track = VolleyDownloader.getObjectAndBlock(uriStr, FullTrack.class);
        }
        return track;
    }

    public static Uri getTrackUri(String ixdaVanTrackId) {
        ServerApis apis = ServerApiManager.getServerApis();
        Uri uri = null;

        // When no API table is available the URI stays null, so fetch(String) returns null without
        // making any request.
        if (apis != null) {
            String lang = ConfigManager.getUserLanguage();
            uri = apis.getUri("application/com.velnenor.acr.music.track+json", "id", ixdaVanTrackId, "lang",
                    lang);
        }

        return uri;
    }

    public static FullTrack fetch(String ixdaVanId) {
        Uri uri = getTrackUri(ixdaVanId);
        return fetch(uri);
    }

    @Override
    public Link getImageLink() {
        Link imageLink = super.getImageLink();
        // A link with an empty href counts as no image, so generated art is used instead.
        if (imageLink == null || TextUtils.isEmpty(imageLink.href)) {
            imageLink = getFigurativeArtImageLink();
        }
        return imageLink;
    }

    public Link getFigurativeArtImageLink() {
        return JsonEntityWithLinks.getFigurativeArtImageLink(album);
    }

    public String getMusicPreviewHref() {
        String href = null;
        Link previewLink = getLinkWithRel("preview");
        // Yields null rather than an empty string when there is no preview link or its href is
        // empty.
        if (previewLink != null && !TextUtils.isEmpty(previewLink.href)) {
            href = previewLink.href;
        }
        return href;
    }
}
