/*
 * Copies a HistoryItem's latitude, longitude and location accuracy into the coordinates object
 * nested under an uploaded event's location.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;

public class AddItemCoordinates {
    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("accuracy")
    public float accuracy;

    public AddItemCoordinates(HistoryItem item) {
        latitude = item.getLatitude();
        longitude = item.getLongitude();
        accuracy = item.getLocationAccuracy();
    }
}
