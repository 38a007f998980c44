/*
 * Draws the previous-track glyph by mirroring the next-track glyph horizontally about the button
 * center.
 */
package com.sonyericsson.trackid.musicminiplayer.buttons;

import android.content.Context;
import android.graphics.Canvas;

public class PreviousDrawable extends NextDrawable {
    public PreviousDrawable(final Context context) {
        super(context);
    }

    @Override
    protected void drawContent(final Canvas canvas, final float x, final float y, final float radius) {
        // Saved so the mirror applies only to the glyph.
        final int count = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // mirror the next icon horizontally around the center
        canvas.scale(-1, 1, x, y);
        super.drawContent(canvas, x, y, radius);
        canvas.restoreToCount(count);
    }
}
