/*
 * Wraps an AddItemCoordinates built from a HistoryItem, so the event JSON nests it as
 * location.coordinates.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;

public class AddItemLocation {
    @SerializedName("coordinates")
    AddItemCoordinates coordinates;

    public AddItemLocation(HistoryItem item) {
        coordinates = new AddItemCoordinates(item);
    }
}
