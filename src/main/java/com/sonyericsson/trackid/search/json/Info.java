package com.sonyericsson.trackid.search.json;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Model class of the info part of a search response.
 *
 */
public class Info extends JsonEntity {

    /**
     * The total time in milliseconds, -1 if not set.
     */
    @SerializedName("totalTimeMs")
    public int totalTimeMs = -1;
}
