/*
 * Draws the standard progress bar turned 180 degrees about its centre, so it appears upside down
 * and a horizontal fill runs from the right.
 */
package com.sonyericsson.trackid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TrackIDProgressBar extends ProgressBar{

    public TrackIDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackIDProgressBar(Context context) {
        super(context);
    }

    public TrackIDProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Saving and restoring the canvas limits the rotation to this bar's own drawing.
        canvas.save();
        float pivotX = getWidth()/2f;
        float pivotY = getHeight()/2f;
        canvas.rotate(180, pivotX, pivotY);
        super.onDraw(canvas);
        canvas.restore();
    }

}
