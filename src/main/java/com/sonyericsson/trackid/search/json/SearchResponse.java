package com.sonyericsson.trackid.search.json;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Artist;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class of a search response.
 *
 */
public class SearchResponse extends JsonEntityWithLinks {

    /**
     * A list of tracks that matches the search criteria.
     */
    @SerializedName("tracks")
    public List<Track> tracks = new ArrayList<Track>();

    /**
     * A list of artists that matches the search criteria.
     */
    @SerializedName("artists")
    public List<Artist> artists = new ArrayList<Artist>();

    /**
     * A list of albums that matches the search criteria.
     */
    @SerializedName("albums")
    public List<Album> albums = new ArrayList<Album>();

    /**
     * The information about the search request.
     */
    @SerializedName("info")
    public Info info;

    /**
     * The network time in milliseconds of the search request.
     */
    @SerializedName("networkTimMs")
    public long networkTimeMs;

    /**
     * The search term used.
     */
    @SerializedName("searchTerm")
    public String searchTerm;

    /**
     * Fetches a {@link SearchResponse} from the given uri.
     * This will block the running thread until a response is received.<br>
     *
     * Note: Do not use this on the main thread.
     *
     * @param uri The uri to fetch from.
     * @return The parsed SearchResponse, null otherwise.
     */
    public static SearchResponse fetch(Uri uri) {
        // A null uri returns null without any request. Otherwise the calling thread blocks until
        // the download completes, and the body is parsed into a SearchResponse. Per the method's
        // own doc, a failed fetch also yields null, so callers must handle null either way.
        return uri != null ? VolleyDownloader.getObjectAndBlock(uri.toString(), SearchResponse.class) : null;
    }
}
