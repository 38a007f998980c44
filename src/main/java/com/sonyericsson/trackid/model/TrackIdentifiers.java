package com.sonyericsson.trackid.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * A container class for identifiers.
 */
public class TrackIdentifiers extends JsonEntity {

    @SerializedName(value = "data")
    public List<Identifier> data;

    /**
     * Keeps only DOWNLOAD identifiers, and returns null instead of an empty list when none match
     * or data is null.
     */
    public List<Identifier> getDownloadStores() {
        List<Identifier> list = new ArrayList<Identifier>();
        if (data != null) {
            for (Identifier identifier : data) {
                Identifier.IdType type = Identifier.IdType.fromString(identifier.type);
                if (type.equals(Identifier.IdType.DOWNLOAD)) {
                    list.add(identifier);
                }
            }
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * @return all identifiers of the track; null when the document has none
     */
    public List<Identifier> getTrackIds() {
        return data;
    }

    /**
     * Blocks until the identifiers document at the url is fetched.
     * @param url the identifiers url
     * @return the identifiers, or null for an empty url or a failed request
     */
    public static TrackIdentifiers fetch(String url) {
        TrackIdentifiers trackIdentifiers = null;
        if (url != null && url.length() > 0) {
            trackIdentifiers = VolleyDownloader.getObjectAndBlock(url, TrackIdentifiers.class);
        }
        return trackIdentifiers;
    }
}
