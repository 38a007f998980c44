/*
 * Music settings from the country JSON: the default provider for audio previews and a limit on
 * pending searches.
 */
package com.sonyericsson.trackid.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntity;

public class MusicProperties extends JsonEntity {

    /**
     * Default provider for audio preview.
     */
    @SerializedName(value = "defaultPreviewProvider")
    public String defaultPreviewProvider;

    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName(value = "maxPendingSearches")
    public int maxPendingSearches;
}
