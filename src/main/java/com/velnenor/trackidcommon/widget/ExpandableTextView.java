/*
 * A TextView whose text, when taller than five lines, is measured at a five-line height by
 * default. Collapsed text is drawn into an offscreen bitmap, where a horizontal gradient fades out
 * the end of the last visible line before the bitmap is copied to the screen. Clicks call toggle,
 * which flips isCollapsed and requests layout, so onMeasure picks the collapsed or full height.
 * Each measure pass recomputes the heights, the click handling, the fade geometry and the bitmap.
 * onSizeChanged decides whether toggling is allowed, and detaching releases the bitmap and paint.
 */
package com.velnenor.trackidcommon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that can be collapsed at a set number of lines and expanded again by clicking the view.
 * When collapsed it will also have a fade out at the end.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int MINIMUM_LINES_TO_COLLAPSE = 5;

    private Bitmap bitmap;

    private Canvas canvas;

    /**
     * Five line heights plus one pixel, or the full height when the text is not taller than that.
     */
    private int collapsedSize = 0;

    private int fullSize = 0;

    private int fadeoutXStart = 0;

    private int fadeoutXEnd = 0;

    private int fadeoutYPos = 0;

    private Paint paint;

    private boolean isCollapsed = true;

    /**
     * toggle only acts while this is true.
     */
    private boolean canCollapse = true;

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, height);

        // fullSize is the height of the whole text laid out at this width.
        fullSize = getMeasuredHeight();
        int lineHeight = getLineHeight();
        // For example, a line height of 20 gives 101 pixels.
        collapsedSize = lineHeight * MINIMUM_LINES_TO_COLLAPSE + 1;

        // Short text has nothing to hide, so clicking is disabled and the listener removed.
        if (fullSize <= collapsedSize) {
            collapsedSize = fullSize;
            setClickable(false);
            setOnClickListener(null);
        } else {
            setClickable(true);
            setOnClickListener(this);
        }

        if (isCollapsed && width > 0) {

            // Index of the last visible line: the fifth line, or the last line if there are fewer.
            int lastLine = Math.min(getLayout().getLineCount() - 1, MINIMUM_LINES_TO_COLLAPSE - 1);
            float lastLineWidth = getLayout().getLineWidth(lastLine);
            // The fade covers the right tenth of that line, e.g. a width of 300 fades from 270 to
            // 300, one line height above the bottom.
            int fadingWidth = (int) (lastLineWidth * 0.10f);
            fadeoutYPos = collapsedSize - getLineHeight();
            fadeoutXEnd = (int) lastLineWidth;
            fadeoutXStart = (int) lastLineWidth - fadingWidth;

            if (fullSize > collapsedSize) {
                // With DST_IN, the rectangle scales the text's alpha by the gradient, from opaque
                // to transparent toward fadeoutXEnd.
                LinearGradient lg = new LinearGradient(
                        fadeoutXStart, fadeoutYPos,
                        fadeoutXEnd, fadeoutYPos,
                        0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
                paint = new Paint();
                paint.setShader(lg);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            } else {
                paint = null;
            }

            // A new width × collapsedSize bitmap replaces the old one on each collapsed measure
            // pass, and the old one is recycled first.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, collapsedSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            setMeasuredDimension(width, MeasureSpec.EXACTLY | collapsedSize);

        } else {
            setMeasuredDimension(width, MeasureSpec.EXACTLY | fullSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        fullSize = getMeasuredHeight();
        int lineHeight = getLineHeight();
        int collapsedHeight = (lineHeight * MINIMUM_LINES_TO_COLLAPSE) + 1;

        // Text under five line heights cannot be toggled and stays flagged as collapsed.
        if (fullSize < (lineHeight) * MINIMUM_LINES_TO_COLLAPSE) {
            canCollapse = false;
            isCollapsed = true;
        } else {
            canCollapse = true;
        }

        // Asks for a new measure pass so onMeasure applies the updated flags.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        // paint is null when the text fits, so such text is drawn directly.
        if (isCollapsed && this.canvas != null && bitmap != null && paint != null) {

            // The bitmap is reused between frames, so it is cleared first. The text is then drawn
            // into it, the fade is applied, and the result is copied to the real canvas.
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.onDraw(this.canvas);
            this.canvas.drawRect(fadeoutXStart, fadeoutYPos, fadeoutXEnd, collapsedSize, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Toggle size of the Textview between collapsed and expanded.
     */
    public void toggle() {
        if (canCollapse) {
            isCollapsed = !isCollapsed;
            requestLayout();
        }
    }

    /**
     * @return true if the textview is collapsed, false otherwise
     */
    public final boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * @return true if it is possible to collapse this, false otherwise
     */
    public final boolean canCollapse() {
        return canCollapse;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes sure onDraw is called, since the fade is applied there.
        setWillNotDraw(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        setWillNotDraw(true);
        // Drops the offscreen canvas, bitmap and shader while detached; the next collapsed measure
        // pass creates them again.
        canvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (paint != null) {
            paint.setShader(null);
            paint = null;
        }

        super.onDetachedFromWindow();
    }
}
