/*
 * Groups the enabler sections of the country JSON (features, streaming, auth and playlists), each
 * under its serialized key.
 */
package com.sonyericsson.trackid.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntity;

public class Enablers extends JsonEntity {

    @SerializedName(value = "features")
    public Features features;

    @SerializedName(value = "streaming")
    public Streaming streaming;

    @SerializedName(value = "auth")
    public Auth auth;

    @SerializedName(value = "playlists")
    public PlaylistsEnablers playlists;

    /**
     * Each section starts as an empty object, so callers reading a new Enablers find non-null
     * sections.
     */
    public Enablers() {
        features = new Features();
        streaming = new Streaming();
        auth = new Auth();
        playlists = new PlaylistsEnablers();
    }
}
