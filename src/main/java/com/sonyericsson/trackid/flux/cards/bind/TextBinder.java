/*
 * Binds a card item's label, title and description JSON objects into the matching TextViews,
 * skipping each one whose view is absent. Each object's "text" is rendered as HTML, and the view
 * is hidden when the text is missing. Color comes from an explicit "color" value or else from the
 * light or dark scheme, where the item's colorScheme overrides the page config. Fonts, max lines
 * and padding vary by the item's view type.
 */
package com.sonyericsson.trackid.flux.cards.bind;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBinder {

    /**
     * Shadow geometry used by setTextShadow; only the shadow color depends on the scheme.
     */
    private static final float TEXT_SHADOW_RADIUS = 0.5f;
    private static final float TEXT_SHADOW_OFFSET_X = 1.5f;
    private static final float TEXT_SHADOW_OFFSET_Y = 1.5f;

    /**
     * config may be null, in which case the scheme is dark unless the item's colorScheme says
     * light.
     */
    protected static void bind(View v, @Nullable PageConfig config, JSONObject item) {
        setLabel(v, item, config);
        setTitle(v, item, config);
        setDescription(v, item, config);
    }

    /**
     * Labels use secondary coloring (primaryText false) and the light font.
     */
    private static void setLabel(View v, JSONObject item, PageConfig config) {
        TextView labelText = (TextView) Find.view(v, R.id.label);
        if (labelText != null) {
            setText(labelText, "label", item, config, false);
            Font.setRobotoLightOn(labelText);
        }
    }

    /**
     * The title is the only text colored as primary. Selecting it lets the text scroll if its
     * layout uses marquee ellipsizing.
     */
    private static void setTitle(View v, JSONObject item, PageConfig config) {
        TextView textView = (TextView) Find.view(v, R.id.title);
        if (textView != null) {
            setText(textView, "title", item, config, true);
            textView.setSelected(true);
            int viewType = item.optInt("type");
            Font.setRobotoRegularOn(textView);
        }
    }

    private static void setDescription(View v, JSONObject item, PageConfig config) {
        TextView textView = (TextView) Find.view(v, R.id.description);
        if (textView != null) {
            setText(textView, "description", item, config, false);
            textView.setSelected(true);
            // TEXT and centered items use the regular font. Banners with a right image use light
            // in the light scheme and regular otherwise. Every other type uses light.
            switch (item.optInt("type")) {
                case ViewType.TEXT:
                case ViewType.CENTERED_ITEM:
                    Font.setRobotoRegularOn(textView);
                    break;
                case ViewType.BANNER_WITH_RIGHT_IMAGE_ITEM:
                    if (isLightScheme(item, config)) {
                        Font.setRobotoLightOn(textView);
                    } else {
                        Font.setRobotoRegularOn(textView);
                    }
                    break;
                default:
                    Font.setRobotoLightOn(textView);
                    break;
            }
        }
    }

    /**
     * A missing object or missing "text" throws JSONException, and the view is hidden. After text
     * and color are set, the view type decides layout. Header types cap lines at the object's
     * maxLines (default 1) and stop. TEXT sets padding, then falls through to the uncapped
     * maxLines shared with banner items. Other types keep their current padding and max lines.
     */
    private static void setText(final TextView textView, String objectName, JSONObject item,
            final PageConfig config, final boolean primaryText) {
        try {
            final JSONObject object = item.getJSONObject(objectName);
            String text;
            text = object.getString("text");
            if (text != null) {
                textView.setVisibility(View.VISIBLE);
                Spanned spannedText = Util.fromHtml(text);
                textView.setText(spannedText);

                setTextColor(textView, item, object, config, primaryText);

                int viewType = item.optInt("type");
                switch (viewType) {
                    case ViewType.HEADER:
                    case ViewType.HEADER_WITH_BUTTON:
                    case ViewType.HEADER_WITH_IMAGE_ITEM:
                        int maxLines = object.optInt("maxLines", 1);
                        textView.setMaxLines(maxLines);
                        return;
                    case ViewType.TEXT:
                        // Both flags default to true, so padding is applied on each side unless
                        // the item turns it off. Example: paddingTop false with paddingBottom
                        // absent gives 0 on top and card_vertical_edge_spacing below.
                        boolean paddingTop = item.optBoolean("paddingTop", true);
                        boolean paddingBottom = item.optBoolean("paddingBottom", true);
                        int paddingSize = (int)Res.dimen(R.dimen.card_vertical_edge_spacing);
                        int paddingTopSize = 0;
                        int paddingBottomSize = 0;
                        if (paddingTop) {
                            paddingTopSize = paddingSize;
                        }
                        if (paddingBottom) {
                            paddingBottomSize = paddingSize;
                        }
                        textView.setPadding(0, paddingTopSize, 0, paddingBottomSize);
                        // falls through
                    case ViewType.BANNER_WITH_RIGHT_IMAGE_ITEM:
                        // The Integer.MAX_VALUE default means no line limit unless the object sets
                        // maxLines.
                        int maxLinesNeutral = object.optInt("maxLines", Integer.MAX_VALUE);
                        textView.setMaxLines(maxLinesNeutral);
                }
            } else {
                textView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * An explicit color string wins; Color.parseColor throws IllegalArgumentException on a
     * malformed value. In the light scheme, primary text and the listed view types use
     * primary_text_dark, and the rest use secondary_text_dark. Otherwise headers always use
     * primary_text_light, and other types pick primary or secondary by primaryText. A null object
     * skips the explicit color.
     */
    public static void setTextColor(TextView textView, JSONObject item, JSONObject object,
            PageConfig config, boolean primaryText) {
        String color = null;
        if (object != null) {
            color = object.optString("color");
        }
        int intColor;
        if (!TextUtils.isEmpty(color)) {
            intColor = Color.parseColor(color);
        } else if (isLightScheme(item, config)) {
            int colorId = R.color.primary_text_dark;
            if (!primaryText) {
                int viewType = item.optInt("type");
                switch (viewType) {
                    case ViewType.HEADER:
                    case 1002:
                    case ViewType.IMAGE:
                    case 1006:
                    case ViewType.HEADER_WITH_BUTTON:
                    case ViewType.GRID_CHILD:
                    case ViewType.CENTERED_ITEM:
                    case 1022:
                    case ViewType.HEADER_WITH_IMAGE_ITEM:
                    case ViewType.BANNER_WITH_RIGHT_IMAGE_ITEM:
                        colorId = R.color.primary_text_dark;
                        break;
                    default:
                        colorId = R.color.secondary_text_dark;
                        break;
                }
            }
            intColor = Res.color(colorId);
        } else {
            int colorId;
            int viewType = item.optInt("type");
            switch (viewType) {
                case ViewType.HEADER:
                    colorId = R.color.primary_text_light;
                    break;
                default:
                    if (primaryText) {
                        colorId = R.color.primary_text_light;
                    } else {
                        colorId = R.color.secondary_text_light;
                    }
                    break;
            }
            intColor = Res.color(colorId);
        }
        textView.setTextColor(intColor);
    }

    /**
     * Shadow color follows the scheme: primary_text_light in the light scheme, black_shadow_color
     * otherwise.
     */
    public static void setTextShadow(TextView textView, JSONObject item, PageConfig config) {
        int textColor;
        if (isLightScheme(item, config)) {
            textColor = R.color.primary_text_light;
        } else {
            textColor = R.color.black_shadow_color;
        }
        textView.setShadowLayer(TEXT_SHADOW_RADIUS, TEXT_SHADOW_OFFSET_X, TEXT_SHADOW_OFFSET_Y, Res.color(textColor));
    }

    /**
     * A non-empty colorScheme on the item overrides the page config, and any value other than
     * "light" means not light. Example: a light config with colorScheme "dark" gives false, and no
     * colorScheme with a null config also gives false.
     */
    private static boolean isLightScheme(JSONObject item, PageConfig config) {
        boolean lightScheme = config != null && config.isLight();
        String colorScheme = item.optString("colorScheme");
        if (!TextUtils.isEmpty(colorScheme)) {
            lightScheme = colorScheme.equals("light");
        }
        return lightScheme;
    }
}
