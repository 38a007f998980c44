/*
 * Flags for which streaming services are enabled, read from the spotify and deezer JSON keys. Each
 * flag defaults to false.
 */
package com.sonyericsson.trackid.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntity;

public class Streaming extends JsonEntity {

    @SerializedName(value = "spotify")
    public boolean spotify;

    @SerializedName(value = "deezer")
    public boolean deezer;
}
