/*
 * Button that, once inflated, passes itself and its layout attributes to FontUtils.applyTypeface
 * to set its typeface.
 */
package com.sonyericsson.trackid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonSoMARegular extends Button{
    public ButtonSoMARegular(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        com.sonyericsson.common.fonts.FontUtils.applyTypeface(this, attrs);
    }
}
