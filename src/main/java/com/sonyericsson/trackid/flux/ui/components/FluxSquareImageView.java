/*
 * Squares the view: it measures against the width spec on both axes, then copies the measured
 * width into the height.
 */
package com.sonyericsson.trackid.flux.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link FluxImageView} whose height always equals its width.
 */
public class FluxSquareImageView extends FluxImageView {

    public FluxSquareImageView(Context context) {
        super(context);
    }

    public FluxSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FluxSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // A 200 px width with a fixed 100 px height still gives 200 by 200.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
