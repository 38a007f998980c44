/*
 * One page of the server history response, deserialized from its paging and data fields.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

public class GetItems extends JsonEntity {
    @SerializedName("paging")
    public Paging paging;
    @SerializedName("data")
    public List<GetServerItem> data;
}
