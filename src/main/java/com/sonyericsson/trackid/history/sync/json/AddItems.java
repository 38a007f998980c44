package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The post body for one history item: events always holds exactly the single AddItem built in the
 * constructor.
 */
public class AddItems extends JsonEntity {

    /**
     * Same type string that appears in the media type used by getPostHref().
     */
    public static String JSON_OBJECT_TYPE = "com.sony.acr.activity-v1";

    @SerializedName("objectType")
    public String objectType = "Dummy";
    @SerializedName("type")
    public String type = JSON_OBJECT_TYPE;
    @SerializedName("events")
    public List<AddItem> events = new ArrayList<AddItem>();

    public AddItems(HistoryItem item) {
        AddItem addItem = new AddItem(item);
        events.add(addItem);
    }

    /**
     * Fetches a JSONObject representation of all the history items.
     * @return a json representation, or null if the conversion fails.
     */
    public JSONObject getJsonObject() {
        JSONObject ret = null;
        try {
            // Serializes with Gson, then re-parses into an org.json object. A JSONException makes
            // this return null.
            ret = new JSONObject((new Gson()).toJson(this));
        } catch (JSONException e) {
            // null is returned
        }
        return ret;
    }

    /**
     * Fetches the link to be used for posting a json object to the server.
     * @return the href for post. May return null if prerequisites aren't fulfilled.
     */
    public static String getPostHref() {
        String ret = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        // Null until server APIs are available. The href then carries the user language as the
        // lang parameter.
        if (serverApis != null) {
            ret = serverApis.getUri("application/com.sony.acr.activity-v1+json", "lang",
                    ConfigManager.getUserLanguage()).toString();
        }
        return ret;
    }

    /**
     * Fetches the server id for the given index.
     * @param index the index of the item to be handled.
     * @return the server id for the given index if found.
     *         null if index isn't available.
     */
    public String getServerId(int index) {
        String serverId = null;
        // Any index at or beyond the number of events yields null, as does a null events list.
        if (events != null && events.size() > index) {
            AddItem item = events.get(index);
            serverId = item.id;
        }
        return serverId;
    }
}
