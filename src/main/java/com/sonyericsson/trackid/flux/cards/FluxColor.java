package com.sonyericsson.trackid.flux.cards;

import android.graphics.Color;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONObject;

/**
 * Color conversions for Flux.
 */
public class FluxColor {

    /** Color scheme dark */
    public static final String SCHEME_DARK = "dark";
    /** Color scheme light */
    public static final String SCHEME_LIGHT = "light";

    /**
     * Gets the {@link Color theme color} for the a configuration, normally used as background color.
     *
     * @param config the page configuration.
     * @return the color for the config (as a {@link Color color value}).
     */
    public static int getThemeColor(PageConfig config)  {
        // A null config counts as light.
        int themeColor = Res.color(R.color.application_background_color);
        if (config != null && !config.isLight()) {
            themeColor = Res.color(R.color.application_background_color_dark);
        }
        return themeColor;
    }

    /**
     * Get the color from the json data set on a item. unless transparent
     * is returned no other background should be set on the item.
     *
     * @param data the data object.
     * @return a color value as a (@link Color Color value}. returns default transparent if
     * no color set
     */
    public static int getItemColor(JSONObject data) {
        // Transparent unless a parsable "color" is given. An unparsable one is logged and ignored.
        int color = Res.color(R.color.transparent);
        if(data != null) {
            String stringColor = data.optString("color");
            if(!TextUtils.isEmpty(stringColor)) {
                try {
                    color = Color.parseColor(stringColor);
                } catch (IllegalArgumentException e) {
                    Log.d("Unknown color " + stringColor);
                }
            }
        }
        return color;
    }

    /**
     * Get the color from the json data set on a card item.
     *
     * @param data   the data object.
     * @param config the page configuration.
     * @return a color value as a (@link Color Color value}. returns the light or dark list item
     * background, depending on the color scheme or page configuration, if no color set
     */
    public static int getCardColor(JSONObject data, PageConfig config) {
        // Precedence is an explicit "color", then "colorScheme" (anything but "dark" is light),
        // then the page config, else light.
        int color = Res.color(R.color.list_item_background);
        String stringColor = null;
        String colorScheme = null;
        if(data != null) {
            stringColor = data.optString("color");
            colorScheme = data.optString("colorScheme");
        }
        if(!TextUtils.isEmpty(stringColor)) {
            try {
                // An unparsable color keeps the light default, even on a dark scheme or page,
                // because the scheme branch is skipped.
                color = Color.parseColor(stringColor);
            } catch (IllegalArgumentException e) {
                Log.d("Unknown color " + stringColor);
            }
        } else {
            boolean light = true;
            if (!TextUtils.isEmpty(colorScheme)) {
                light = !TextUtils.equals(colorScheme, SCHEME_DARK);
            } else if(config != null) {
                light = config.isLight();
            }

            if(!light) {
                color = Res.color(R.color.list_item_background_dark);
            }
        }
        return color;

    }
}
