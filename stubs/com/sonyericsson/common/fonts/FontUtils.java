// Stand-in for the maker's common fonts helper (not available here): gives a text view the SoMA typeface (copies of DejaVu Sans in assets/fonts) in the style its layout attributes ask for.
package com.sonyericsson.common.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FontUtils {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String[] FILES = {
            "fonts/SoMA-Regular.ttf", // Typeface.NORMAL
            "fonts/SoMA-Bold.ttf", // Typeface.BOLD
            "fonts/SoMA-Italic.ttf", // Typeface.ITALIC
            "fonts/SoMA-BoldItalic.ttf" // Typeface.BOLD_ITALIC
    };
    private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

    private FontUtils() {
    }

    /**
     * Sets the SoMA typeface on the view, in the android:textStyle of the attributes (normal when
     * none is given).
     */
    public static void applyTypeface(TextView view, AttributeSet attrs) {
        if (view == null) {
            return;
        }
        int style = Typeface.NORMAL;
        if (attrs != null) {
            style = attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL);
        }
        if (style < 0 || style >= FILES.length) {
            style = Typeface.NORMAL;
        }
        Typeface typeface = load(view.getContext().getAssets(), FILES[style]);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    private static synchronized Typeface load(AssetManager assets, String file) {
        Typeface typeface = sCache.get(file);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, file);
            } catch (RuntimeException e) {
                return null;
            }
            sCache.put(file, typeface);
        }
        return typeface;
    }
}
