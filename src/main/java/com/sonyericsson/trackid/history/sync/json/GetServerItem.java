/*
 * One history event read from the server, exposing its event id, published time and action verb,
 * plus the track id, track name and location from its nested objects.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class GetServerItem extends JsonEntityWithLinks {
    String id;
    Long published;
    GetServerItemDetails object;
    @SerializedName("verb")
    String action;
    GetServerItemLocation location;

    public String getIxdavanId() {
        return object.id;
    }

    public String getTrackName() {
        return object.track;
    }

    public String getServerId() {
        return id;
    }

    public Long getTrackingTimestampMs() {
        return published;
    }

    public String getAction() {
        return action;
    }

    /**
     * Accuracy, latitude and longitude each fall back to zero when the location or its coordinates
     * are absent, and a zero accuracy is also what the upload side treats as having no location.
     */
    public float getCoordinatesAccuracy() {
        return location != null && location.coordinates != null
                ? location.coordinates.accuracy : 0f;
    }

    public double getCoordinatesLatitude() {
        return location != null && location.coordinates != null
                ? location.coordinates.latitude : 0.0;
    }

    public double getCoordinatesLongitude() {
        return location != null && location.coordinates != null
                ? location.coordinates.longitude : 0.0;
    }
}
