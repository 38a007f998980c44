/*
 * Base drawable for round player buttons: draw() finds the center of the bounds and a radius of
 * half the shorter side, paints a ring, then passes the same center and radius to the subclass's
 * drawContent for the glyph. The ring follows the drawable state: pressed adds a translucent
 * filled disc under it, and focused switches its color and thickens its stroke. The foreground
 * color is read once from the theme's colorForeground and is shared with subclasses for their
 * glyph paint. Turning the stateful flag off skips the state scan, so the ring keeps its normal
 * look.
 */
package com.sonyericsson.trackid.musicminiplayer.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;

abstract class PlayControlDrawable extends Drawable {
    private static final float CIRCLE_STROKE_DEFAULT = 1.5f;
    private static final int CIRCLE_COLOR_PRESSED = 0x73888888;
    private static final int CIRCLE_COLOR_FOCUSED = 0xFF2FBAEA;
    private static final float CIRCLE_STROKE_FOCUSED = 1.33f;

    private final Paint mCirclePaint = new Paint();

    private float mDensity;
    /**
     * Base stroke width before density scaling; getStrokeWidth multiplies it by the density,
     * capped at 2.5.
     */
    private float mStrokeWidth;
    final int mForegroundColor;
    private boolean mStateful = true;

    PlayControlDrawable(final Context context) {
        final Resources res = context.getResources();

        mForegroundColor = resolveThemeForegroundColor(context.getTheme());

        mDensity = res.getDisplayMetrics().density;

        setupCircle(mCirclePaint);
        setStrokeWidth(CIRCLE_STROKE_DEFAULT);
    }

    private int resolveThemeForegroundColor(final Resources.Theme theme) {
        final TypedValue outValue = new TypedValue();
        theme.resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // With resolveRefs true, references are followed, so data holds the final color value of
        // the attribute.
        return outValue.data;
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        final Rect bounds = getBounds();
        final float x = bounds.left + bounds.width() * 0.5f;
        final float y = bounds.top + bounds.height() * 0.5f;
        // Example: bounds of 100x60 give radius 30, so the circle fits the shorter side.
        final float radius = 0.5f * Math.min(bounds.width(), bounds.height());
        drawCircle(canvas, x, y, radius, mCirclePaint);
        drawContent(canvas, x, y, radius);
    }

    private void setStrokeWidth(final float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    private void setupCircle(final Paint p) {
        p.setAntiAlias(true);
    }

    private void drawCircle(final Canvas canvas, final float x, final float y, final float radius, final Paint paint) {
        boolean pressed = false;
        boolean focused = false;

        if (mStateful) {
            final int[] state = getState();
            // Any number of state entries may be present, so each flag is OR-ed in rather than
            // assigned.
            for (final int s : state) {
                pressed |= s == android.R.attr.state_pressed;
                focused |= s == android.R.attr.state_focused;
            }
        }

        final float width = getStrokeWidth(focused);
        paint.setStrokeWidth(width);

        // The pressed disc is filled first so the ring stroke is drawn on top of it.
        if (pressed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CIRCLE_COLOR_PRESSED);
            // The circle is inset by half the stroke so the stroke's outer edge lands on radius:
            // radius 30 and width 3 give 28.5, whose outer edge is at 30.
            canvas.drawCircle(x, y, radius - 0.5f * width, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(focused ? CIRCLE_COLOR_FOCUSED : mForegroundColor);
        canvas.drawCircle(x, y, radius - 0.5f * width, paint);
    }

    private float getStrokeWidth(final boolean focused) {
        // Example: density 3 gives scale 2.5, so 1.5 * 2.5 = 3.75 px, or about 4.99 px when
        // focused.
        final float scale = Math.min(2.5f, mDensity);
        float strokeWidth = mStrokeWidth * scale;
        if (focused) {
            strokeWidth *= CIRCLE_STROKE_FOCUSED;
        }
        return strokeWidth;
    }

    @Override
    public void setAlpha(final int alpha) {
        mCirclePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        mCirclePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    void setStateful(final boolean stateful) {
        mStateful = stateful;
    }

    @Override
    public boolean isStateful() {
        return mStateful;
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        // Redraws on any state change and returns true, telling the framework the look may have
        // changed.
        invalidateSelf();
        return true;
    }

    protected abstract void drawContent(Canvas canvas, float x, float y, float radius);
}
