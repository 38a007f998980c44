/*
 * Applies the Roboto faces cached by Typefaces to TextViews. Each setter walks its varargs in
 * order, sets the face on every non-null view, and logs a warning for null entries instead of
 * stopping. setDefaultForApplication instead swaps the platform's default typeface for Roboto
 * Regular through reflection, so views that never call these setters also pick it up.
 */
package com.velnenor.trackidcommon.font;

import android.graphics.Typeface;
import android.widget.TextView;

import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Field;

public class Font {
    
    /**
     * DEFAULT is a static field, hence the null receiver. Any reflection failure is caught and
     * only logged, leaving the platform default in place.
     */
    public static void setDefaultForApplication() {
        try {
            Typeface robotoRegularTypeface = Typefaces.get(Typefaces.ROBOTO_REGULAR);
            Field defaultFontField = Typeface.class.getDeclaredField("DEFAULT");
            defaultFontField.setAccessible(true);
            defaultFontField.set(null, robotoRegularTypeface);
        } catch (Exception e) {
            Log.d("Error setting app font " + e);
        }
    }
    
    /**
     * With no arguments the loop does nothing; the typeface is looked up again for each view, but
     * Typefaces caches it.
     */
    public static void setRobotoLightOn(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(Typefaces.get(Typefaces.ROBOTO_LIGHT));
            } else {
                Log.w("Provided view is null");
            }
        }
    }
    
    public static void setRobotoRegularOn(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(Typefaces.get(Typefaces.ROBOTO_REGULAR));
            } else {
                Log.w("Provided view is null");
            }
        }
    }
    
    /**
     * Italic is applied as a style on top of the regular face, since Typefaces has no separate
     * italic asset.
     */
    public static void setRobotoRegularItalic(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(Typefaces.get(Typefaces.ROBOTO_REGULAR), Typeface.ITALIC);
            } else {
                Log.w("Provided view is null");
            }
        }
    }
    
    /**
     * Applies the BOLD style on top of the regular face.
     */
    public static void setRobotoRegularBoldOn(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(Typefaces.get(Typefaces.ROBOTO_REGULAR), Typeface.BOLD);
            } else {
                Log.w("Provided view is null");
            }
        }
    }

    public static void setRobotoBoldOn(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(Typefaces.get(Typefaces.ROBOTO_BOLD));
            } else {
                Log.w("Provided view is null");
            }
        }
    }
    
}
