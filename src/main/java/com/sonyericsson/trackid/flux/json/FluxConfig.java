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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the configuration data typically found at the beginning of flux
 * card data structure.
 */
public class FluxConfig extends JsonEntity {

    /**
     * Available behaviors for the headers.
     */
    public static class Behavior {
        public static final int FIXED = 0;
        public static final int ENTER = 1;
        public static final int NONE = 2;
        public static final int COLLAPSING = 3;
    }

    /**
     * The color scheme; anything other than "dark" counts as light.
     */
    public String colorScheme;

    /**
     * Hex value for the chosen base color.
     */
    public String baseColor;

    /**
     * Status bar configuration.
     */
    public Status status;

    /**
     * The title
     */
    public Title title;

    /**
     * A list of audio previews to use in this list.
     */
    public List<PreviewPlaylist> previewPlaylists;

    /**
     * URL to the context of this screen
     */
    public String context;

    /**
     * The URL to itself
     */
    public String self;

    /**
     * Analytics data for this screen.
     */
    public JSONObject ga;

    /**
     * Stays -1 for instances not built through create. create replaces it with a Behavior value.
     */
    private int mBehaviour = -1;

    /**
     * Instantiate a configuration data object using data included in {@code json}.
     *
     * @param json Data representing the configuration data.
     * @return The created instance based on the provided JSON data.
     */
    public static FluxConfig create(JSONObject json) {
        FluxConfig config = null;
        if (json != null) {
            try {
                Gson gson = new Gson();
                // Gson fills the public fields whose names match the JSON keys.
                config = gson.fromJson(json.toString(), FluxConfig.class);
                // Must run after fromJson, because it reads the title that Gson has just filled.
                config.parseBehaviour();
                // ga is taken straight from the source object and overwrites whatever Gson set.
                config.ga = json.optJSONObject("ga");
            } catch (JsonSyntaxException e) {
                Log.e(e.toString());
            }
        }
        return config;
    }

    /**
     * @return one of {@link Behavior}
     */
    public int behaviour() {
        return mBehaviour;
    }

    /**
     * The first recognised entry wins and unrecognised strings are skipped. For example, ["foo",
     * "enter", "collapsing"] gives ENTER. No title, no list, or only unknown entries gives FIXED.
     */
    private void parseBehaviour() {
        if (title == null || title.behaviors == null) {
            mBehaviour = Behavior.FIXED;
            return;
        }

        int result = Behavior.FIXED;
        for (String behaviour : title.behaviors) {
            if ("collapsing".equals(behaviour)) {
                result = Behavior.COLLAPSING;
                break;
            } else if ("enter".equals(behaviour)) {
                result = Behavior.ENTER;
                break;
            } else if ("none".equals(behaviour)) {
                result = Behavior.NONE;
                break;
            } else if ("fixed".equals(behaviour)) {
                result = Behavior.FIXED;
                break;
            }
        }
        mBehaviour = result;
    }

    /**
     * Parse the present base color on the string format to its equivalent int.
     *
     * @return The parsed base color.
     */
    public int getBaseColor() {
        return parseColor(baseColor, R.color.primary_dark);
    }

    /**
     * Returns the fallback resource color for null, empty or unparsable input. Color.parseColor
     * accepts "#RRGGBB", "#AARRGGBB" and a few color names.
     */
    private static int parseColor(String colorStr, int resIdIfFallback) {
        int color = Res.color(resIdIfFallback);
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                color = Color.parseColor(colorStr);
            } catch (IllegalArgumentException e) {
                Log.d("Unknown color " + colorStr);
            }
        }
        return color;
    }

    /**
     * Returns true if current color scheme is not "dark".
     *
     * @return {@code false} if color scheme is "dark", otherwise: {@code true}.
     */
    public boolean isLight() {
        // A null colorScheme counts as light.
        return !TextUtils.equals(colorScheme, "dark");
    }

    /**
     * Extracts the screen name from the (if available) analytics data.
     *
     * @return The screen name, or {@code null} if not found.
     */
    public String getScreenName() {
        String result = null;
        if (ga != null) {
            try {
                // Expects ga in the form {"screen": {"name": ...}}. If either level is missing,
                // the result is null.
                result = ga.getJSONObject("screen").getString("name");
            } catch (JSONException e) {
                Log.d("Failed to extract screen name");
            }
        }
        return result;
    }

    public static class Status extends JsonEntity {

        /**
         * Hex code for color of the status bar.
         */
        public String color;

        /**
         * Get the color of the status bar.
         *
         * @return Color
         */
        public int getColor() {
            return parseColor(color, R.color.primary_dark);
        }
    }

    public static class Title extends JsonEntity {
        public List<String> behaviors;
        public String text;
        public String color;

        /**
         * Get the color of the title.
         *
         * @return Color
         */
        public int getColor() {
            return parseColor(color, R.color.primary);
        }
    }
}
