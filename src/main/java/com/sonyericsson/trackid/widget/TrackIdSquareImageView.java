/*
 * Makes a network image view measure square, so it is always exactly as tall as it is wide,
 * whatever height its layout offers.
 */
package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link TrackIdNetworkImageView} whose height always equals its width.
 */
public class TrackIdSquareImageView extends TrackIdNetworkImageView {

    public TrackIdSquareImageView(Context context) {
        super(context);
    }

    public TrackIdSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackIdSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so the parent's height limit plays no part; an
        // exact 300px width gives 300x300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // This pins the height to the width that was measured, in case the superclass settled on a
        // different height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
