/*
 * Forms an uploaded event's data block: the track details as object, the HistoryItem's action verb
 * as action, and a fixed object type of track.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.JsonEntity;

public class AddTopLevelDetails extends JsonEntity {
    @SerializedName("object")
    public AddItemDetails object;

    @SerializedName("action")
    public String action;

    @SerializedName("objectType")
    public String objectType = "track";

    public AddTopLevelDetails(HistoryItem item) {
        object = new AddItemDetails(item);
        action = item.getActionVerb();
    }
}
