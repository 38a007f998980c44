package com.sonyericsson.trackid.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view using the SoMA typeface in normal style.
 */
public class TextViewSoMAMedium extends TextView {
    public TextViewSoMAMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute typeface must be set first so the normal style below is derived from it.
        com.sonyericsson.common.fonts.FontUtils.applyTypeface(this, attrs);
        // Set text font to normal style
        setTypeface(getTypeface(), Typeface.NORMAL);
    }
}
