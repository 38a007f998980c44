/*
 * Builds one uploadable history event from a HistoryItem, with a fixed event type, an RFC 822
 * timestamp, a new random UUID as id and nested track details.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;

import java.util.Date;
import java.util.UUID;

public class AddItem extends JsonEntity {
    @SerializedName("type")
    public String type = "com.sony.acr.event.trackmusic-v1";
    @SerializedName("location")
    public AddItemLocation location;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("id")
    public String id;
    @SerializedName("data")
    public AddTopLevelDetails data;

    public AddItem(HistoryItem item) {
        // Accuracy of zero or less means no location, so the field stays null and Gson omits it.
        if (item.getLocationAccuracy() > 0f) {
            location = new AddItemLocation(item);
        }
        timestamp = Util.formatDateTimeRfc822(new Date(item.getTimeStampMs()));
        // Each construction yields a new id, even for the same item.
        id = UUID.randomUUID().toString();
        Log.d("AddItem json id: " + id);
        data = new AddTopLevelDetails(item);
    }
}
