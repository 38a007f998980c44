/*
 * Switches MainActivity to its live tab when a Flux action's parameters carry the live-tracks mime
 * type.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.view.View;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.json.Json;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A Flux action that jumps to the live tab.
 */
public class ViewLive extends AbstractNativeAction {

    public static final String NAME = "view-live";

    @Override
    public void execute(Context context, View view, JSONObject button, JSONObject action) {
        HashMap<String, String> parameters = Json.getMap(action, "parameters");
        if (parameters != null) {
            // The mime type must match this string exactly. Any other value, missing parameters,
            // or a context that is not MainActivity does nothing.
            if ("application/com.velnenor.acr.music.tracks.live+json".equals(parameters.get("mimeType"))) {
                if (context instanceof MainActivity) {
                    MainActivity.sLiveFromDiscoverFlux = true;
                    // Tab index 2 is the live tab
                    ((MainActivity) context).selectTab(MainActivity.LIVE_TAB);
                }
            }
        }
    }

}
