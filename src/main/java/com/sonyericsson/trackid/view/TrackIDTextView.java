/*
 * TextView that reports itself focused at all times, so text behaviour that depends on focus, such
 * as marquee scrolling, runs whether or not the view really has focus.
 */
package com.sonyericsson.trackid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TrackIDTextView extends TextView {
    public TrackIDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TrackIDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackIDTextView(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
