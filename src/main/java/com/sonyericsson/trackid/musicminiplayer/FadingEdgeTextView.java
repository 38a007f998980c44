package com.sonyericsson.trackid.musicminiplayer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a fading edge, where only one side fades out
 * (usable with left-aligned text view with fading edge to the right
 * and right-aligned text view with fading edge to the left).
 */
public class FadingEdgeTextView extends TextView {

    private boolean mSuppressLeftEdge;
    /**
     * The gradient shader holds the text color, so any color or text change must rebuild it on the
     * next draw.
     */
    private boolean mRefreshShader = true;

    /**
     * Create a new TextView
     *
     * @param context the android context
     */
    public FadingEdgeTextView(Context context) {
        super(context);
    }

    /**
     * Create a new TextView
     *
     * @param context the android context
     * @param attrs   the android attribute set
     */
    public FadingEdgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a new TextView
     *
     * @param context      the android context
     * @param attrs        the android attribute set
     * @param defStyleAttr the default style attribute
     */
    public FadingEdgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        mRefreshShader = true;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mRefreshShader = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mRefreshShader = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        checkSuppressLeftEdge(widthMeasureSpec, getMeasuredWidth());
    }

    /**
     * The left fade is suppressed when the view wrapped narrower than its AT_MOST limit. EXACTLY
     * and UNSPECIFIED never suppress it.
     */
    private void checkSuppressLeftEdge(int widthMeasureSpec, int measuredWidth) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            mSuppressLeftEdge = getMeasuredWidth() < specWidth;
        } else {
            mSuppressLeftEdge = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRefreshShader) {
            refreshShader();
            mRefreshShader = false;
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onPreDraw() {
        boolean result = super.onPreDraw();
        // The shader is rebuilt on every pre-draw, whatever the flag says, so it follows the
        // current scroll offset.
        refreshShader();
        return result;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    private void refreshShader() {
        final TextPaint paint = getPaint();

        final float leftVal = getLeftFadingEdgeStrength();
        final float rightVal = getRightFadingEdgeStrength();
        // The color is forced opaque, and its alpha-0 copy (col & 0x00FFFFFF) forms the other end
        // of the gradient, so the text fades to transparent.
        final int col = getTextColors().withAlpha(0xFF).getDefaultColor();
        final float left;
        final float right;
        // Only one edge ever fades. The left edge wins when both have strength and it is not
        // suppressed.
        if (leftVal > 0f && !mSuppressLeftEdge) {
            // fading from left to right (position = left).
            left = getCurrentFadingEdgeLength() * leftVal;
            // The gradient is shifted by the scroll offset so the fade stays at the view's edge
            // while the text scrolls.
            final int ofs = getScrollX();
            paint.setShader(new LinearGradient(
                    ofs + 0, 0f,
                    ofs + left, 0f,
                    col & 0x00FFFFFF, col,
                    Shader.TileMode.CLAMP));
        } else if (rightVal > 0f) {
            // fading from right to left (position = right).
            right = getCurrentFadingEdgeLength() * rightVal;
            final int w = getWidth();
            final int ofs = getScrollX() - getPaddingLeft() - getPaddingRight();
            paint.setShader(new LinearGradient(
                    ofs + (w - right), 0f,
                    ofs + w, 0f,
                    col, col & 0x00FFFFFF,
                    Shader.TileMode.CLAMP));
        } else {
            // With no fade, the shader is cleared and the text draws in its plain color.
            paint.setShader(null);
        }
    }

    /**
     * The fading length is read while the edge is briefly enabled. Disabling it again keeps View
     * from drawing its own fade over the shader.
     */
    private float getCurrentFadingEdgeLength() {
        // [hack] let the fading length be that of currently visible one
        setHorizontalFadingEdgeEnabled(true);
        final float length = getHorizontalFadingEdgeLength();
        setHorizontalFadingEdgeEnabled(false);
        return length;
    }
}
