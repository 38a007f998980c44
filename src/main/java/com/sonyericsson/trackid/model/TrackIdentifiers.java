package com.sonyericsson.trackid.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.models.JsonEntity;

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
}
