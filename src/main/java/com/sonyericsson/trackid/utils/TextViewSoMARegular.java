/*
 * Passes itself and its layout attributes to FontUtils.applyTypeface and, unlike the bold and
 * medium variants, forces no style afterwards.
 */
package com.sonyericsson.trackid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view using the SoMA typeface.
 */
public class TextViewSoMARegular extends TextView {
    public TextViewSoMARegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        com.sonyericsson.common.fonts.FontUtils.applyTypeface(this, attrs);
    }
}
