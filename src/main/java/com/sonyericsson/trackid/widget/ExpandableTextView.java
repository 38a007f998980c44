package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A custom text view that will be a maximum of 5 lines.
 * When the text has more than 5 lines of text a fade will be used
 * and the user can click and expand the view to see all the text
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    /**
     * Maximum number of lines to show when collapsed.
     */
    private static final int MINIMUM_LINES_TO_COLLAPSE = 5;

    private int mCollapsedSize = 0;
    private int mFullSize = 0;
    private int mFadeoutXStart = 0;
    private int mFadeoutXEnd = 0;
    private int mFadeoutYPos = 0;
    private boolean mIsCollapsed = true;
    private boolean mCanCollapse = true;

    private Bitmap mBitmap;

    private Canvas mCanvas;

    private Paint mPaint;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The bare size has no mode bits, so it decodes as UNSPECIFIED, and the text is measured
        // at its full height whatever the parent allows.
        super.onMeasure(widthMeasureSpec, heightSpecSize);

        mFullSize = getMeasuredHeight();
        int lineHeight = getLineHeight();
        // Example: a line height of 40 px gives 201 px.
        mCollapsedSize = lineHeight * MINIMUM_LINES_TO_COLLAPSE + 1; // add a little extra to prevent a blank line
        // Text fitting in five lines shows in full and is not clickable.
        if (mFullSize <= mCollapsedSize) {
            mCollapsedSize = mFullSize;
            setClickable(false);
            setOnClickListener(null);
        } else {
            setClickable(true);
            setOnClickListener(this);
        }
        if (mIsCollapsed && widthSpecSize > 0) {
            // Index of the fifth line, or of the last line when there are fewer.
            int textLines = Math.min(getLayout().getLineCount() - 1, 4); // 0 based so subtract 1
            float lastLineWidth = getLayout().getLineWidth(textLines);

            //create fade effect for collapsed state
            int fadeOutWidth = (int) (lastLineWidth * 0.10f);
            mFadeoutYPos = mCollapsedSize - getLineHeight();
            mFadeoutXEnd = (int) lastLineWidth;
            mFadeoutXStart = (int) lastLineWidth - fadeOutWidth;

            //only create fade effect if the text view has more than 5 lines of text
            if (mFullSize > mCollapsedSize) {
                // the gradient is only used as an alpha mask, from opaque to transparent
                LinearGradient lg = new LinearGradient(mFadeoutXStart, mFadeoutYPos, mFadeoutXEnd, mFadeoutYPos,
                            0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
                mPaint = new Paint();
                mPaint.setShader(lg);
                //  In reverse order Dst "in" Src (makes Src transparent in regions where Dst doesn't exist)
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            } else {
                mPaint = null;
            }

            if (mBitmap != null) {
                mBitmap.recycle();
            }

            // Rebuilt on every collapsed measure, and sized to the collapsed height that onDraw
            // renders into.
            mBitmap = Bitmap.createBitmap(
                    widthSpecSize, mCollapsedSize, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            setMeasuredDimension(widthSpecSize, MeasureSpec.EXACTLY | mCollapsedSize);
        } else {
            setMeasuredDimension(widthSpecSize, MeasureSpec.EXACTLY | mFullSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFullSize = getMeasuredHeight();
        int lines = getLineHeight();
        int collapseHeight = lines * MINIMUM_LINES_TO_COLLAPSE + 1; // add a little extra to prevent a blank line

        // Can the text be collapsed?
        if (mFullSize < lines * MINIMUM_LINES_TO_COLLAPSE) {
            mCanCollapse = false;
            mIsCollapsed = true;
        } else {
            mCanCollapse = true;
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
        } else if (mIsCollapsed && mCanvas != null && mBitmap != null && mPaint != null) {
            // Clears the bitmaps contents.
            mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            //Draw the text onto the bitmap.
            super.onDraw(mCanvas);
            // draw the fade effect
            mCanvas.drawRect(mFadeoutXStart, mFadeoutYPos, mFadeoutXEnd, mCollapsedSize, mPaint);
            //	Draw the bitmap on the screen.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Toggles the state of the text view and will request a layout if necessary
     */
    public void toggle() {
        // Clicks are ignored when the text is too short to collapse.
        if (mCanCollapse) {
            mIsCollapsed = !mIsCollapsed;
            requestLayout();
        }
    }

    /**
     * Is the view in collapsed state?
     *
     * @return true if collapsed
     */
    public final boolean isCollapsed() {
        return mIsCollapsed;
    }

    /**
     * Can the text be collapsed?
     *
     * @return true if text can be collapsed
     */
    public final boolean canCollapse() {
        return mCanCollapse;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWillNotDraw(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        setWillNotDraw(true);
        mCanvas = null;
        // Releases the offscreen bitmap; onDraw falls back to plain drawing while it is null.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mPaint != null) {
            mPaint.setShader(null);
            mPaint = null;
        }
        super.onDetachedFromWindow();
    }
}
