package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.Identifiers;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * This id is the track id returned by GetServerItem.getIxdavanId(), not the event id that
 * getServerId() returns.
 */
public class GetServerItemDetails extends JsonEntityWithLinks {
    @SerializedName("id")
    String id;
    List<Identifiers> identifiers;
    @SerializedName("track")
    String track;
    @SerializedName("artist")
    String artist;
    @SerializedName("album")
    String album;
}
