package com.sonyericsson.trackid.flux.json;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class for the page_config json object.
 */
public class PageConfig extends JsonEntity {

    /**
     * Overwritten by parseBehaviors only when a listed behavior matches a supported one; otherwise
     * the default stays.
     */
    public HeaderBehavior mHeaderBehaviour = HeaderBehavior.FIXED;

    public NetworkBehaviour mNetworkBehaviour = NetworkBehaviour.NORMAL;

    public Title title;

    public String baseColor;

    public String colorScheme;

    public Status status;

    public String self;

    public String context;

    public Network network;

    /**
     * Set from the raw JSON in create() after Gson runs, replacing whatever Gson put here.
     */
    public JSONObject ga;

    public List<PreviewPlaylist> previewPlaylists;

    /**
     * Generates an instance of the PageConfig class from a JSON object
     *
     * @param jsonObject The JSON object holding the page config
     * @return An instance of the PageConfig class or null if the JSON is invalid
     */
    public static PageConfig create(JSONObject jsonObject) {

        PageConfig instance = null;

        if (jsonObject != null) {
            try {
                Gson gson = new Gson();
                // On a JsonSyntaxException, null is returned and neither behaviors nor ga are set.
                instance = gson.fromJson(jsonObject.toString(), PageConfig.class);
                // Must run after Gson has filled title and network.
                instance.parseBehaviors();
                instance.ga = jsonObject.optJSONObject(Key.OBJECT_GA);
            } catch (JsonSyntaxException e) {
                Log.e(e.toString());
            }
        }

        return instance;
    }

    /**
     * Extracts the behaviors from the page config. If an invalid or no behavior is set it will
     * revert to the default behavior.
     */
    private void parseBehaviors() {
        if (title != null && title.behaviors != null) {
            HeaderBehavior[] behaviors = HeaderBehavior.getSupported();
            // Later entries override earlier ones, and unknown strings are ignored: ["foo",
            // "enter", "none"] gives NONE.
            for (String titleBehaviour : title.behaviors) {
                for (HeaderBehavior behavior : behaviors) {
                    if (behavior.toString().equals(titleBehaviour)) {
                        mHeaderBehaviour = behavior;
                        break;
                    }
                }
            }
        }

        if (network != null && network.behaviors != null) {
            NetworkBehaviour[] behaviors = NetworkBehaviour.getSupported();
            for (String networkBehaviour : network.behaviors) {
                for (NetworkBehaviour behavior : behaviors) {
                    if (behavior.toString().equals(networkBehaviour)) {
                        mNetworkBehaviour = behavior;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gets the base color for the page config
     *
     * @return The parsed color or the default color if it failed to verify the color
     */
    public int getBaseColor() {
        return parseColor(baseColor, R.color.primary_dark);
    }

    /**
     * Parses a color
     *
     * @param colorString   The string containing an color
     * @param defaultColor  The resource id of the fallback color (if the string is invalid)
     * @return An int representing a color
     */
    private static int parseColor(String colorString, int defaultColor) {

        // The fallback is resolved even when the string turns out to be valid.
        int color = Res.color(defaultColor);
        if (!TextUtils.isEmpty(colorString)) {
            try {
                // "#FF0000" gives 0xFFFF0000; an unknown format throws, and the fallback is kept.
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                Log.d("Unknown color " + colorString);
            }
        }

        return color;
    }

    /**
     * Determines if the PageConfig has a light color scheme
     *
     * @return True unless the color scheme is "dark"
     */
    public boolean isLight() {
        // Case-sensitive: null, "" and "Dark" all count as light.
        return !TextUtils.equals(colorScheme, "dark");
    }

    public String getScreenName() {

        String screenName = null;
        if (ga != null) {
            try {
                // Needs both ga.screen and ga.screen.name; if either is absent, null is returned.
                screenName = ga.getJSONObject("screen").getString("name");
            } catch (JSONException e) {
                Log.d("Failed to extract screen name");
            }
        }

        return screenName;
    }

    public static class Title extends JsonEntity {

        public String text;

        public String color;

        public List<String> behaviors;

        public int getColor() {
            return parseColor(color, R.color.primary);
        }
    }

    public static class Status extends JsonEntity {

        public String color;

        public int getColor() {
            return parseColor(color, R.color.primary_dark);
        }
    }

    public static class Network extends JsonEntity {

        public List<String> behaviors;
    }

    /**
     * Matched against page config strings through toString(), so STATUS_ONLY accepts
     * "status-only"; renaming a constant changes the accepted string.
     */
    public enum HeaderBehavior {
        FIXED,

        ENTER,

        NONE,

        COLLAPSING,

        STATUS_ONLY;

        // Lower-case name with '-' instead of '_', as used in the page config
        private String name = name().toLowerCase(Locale.ROOT).replaceAll("_", "-");

        @Override
        public String toString() {
            return name;
        }

        private static HeaderBehavior[] getSupported() {
            return new HeaderBehavior[] {FIXED, ENTER, NONE, COLLAPSING, STATUS_ONLY};
        }
    }

    /**
     * Matched the same way as HeaderBehavior, through the lower-case, dash-separated name.
     */
    public enum NetworkBehaviour {
        NORMAL,

        SILENT,

        HIDDEN;


        // Lower-case name with '-' instead of '_', as used in the page config
        private String name = name().toLowerCase(Locale.ROOT).replaceAll("_", "-");

        @Override
        public String toString() {
            return name;
        }

        private static NetworkBehaviour[] getSupported() {
            return new NetworkBehaviour[] {NORMAL, SILENT, HIDDEN};
        }
    }
}
