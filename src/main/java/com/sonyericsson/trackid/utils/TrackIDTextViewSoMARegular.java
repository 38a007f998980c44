/*
 * A TrackIDTextView, which always reports itself focused, that also passes itself and its layout
 * attributes to FontUtils.applyTypeface when inflated.
 */
package com.sonyericsson.trackid.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.sonyericsson.trackid.view.TrackIDTextView;

public class TrackIDTextViewSoMARegular extends TrackIDTextView{
    public TrackIDTextViewSoMARegular(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        com.sonyericsson.common.fonts.FontUtils.applyTypeface(this, attrs);
    }
}
