/*
 * Pairs a card's view type with the JSON data to bind into it.
 */
package com.sonyericsson.trackid.flux.data;

import org.json.JSONObject;

public class ViewData {
    public int viewType;
    public JSONObject data;

    public ViewData(int viewType, JSONObject data) {
        this.viewType = viewType;
        this.data = data;
    }
}
