/*
 * Cross-fades and slides the layout's content when it changes. startTransition captures the
 * current drawing into a bitmap, then a 200 ms decelerating animator drives mPosition from 0 to 1.
 * While mPosition is not 1, dispatchDraw paints the fading snapshot in place and the live children
 * in an alpha layer that slides in from a fifth of the width away. An mPosition of exactly 1 means
 * idle, and drawing falls back to the normal path.
 */
package com.sonyericsson.trackid.musicminiplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class MiniPlayerInfoLayout extends LinearLayout implements ValueAnimator.AnimatorUpdateListener {
    private static final float TRANSLATE = 0.2f;
    private static final long DURATION = 200;
    private Bitmap mSnapshot;
    private final Paint mLayerPaint = new Paint();
    private final Paint mSnapshotPaint = new Paint();
    private final ValueAnimator mAnimator;
    private float mPosition;

    public MiniPlayerInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(this);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.setDuration(DURATION);
        mPosition = 1f;
    }

    public void startTransition() {
        // Cancelling first resets mPosition to 1, so the snapshot below is drawn through the
        // normal path with no transition applied.
        cancelAnimation();
        // A view not yet laid out gets no transition, since a bitmap with zero width or height
        // cannot be created.
        boolean ready = getWidth() != 0 && getHeight() != 0;
        if (ready) {
            createSnapshot();
            startAnimation();
        }
    }

    private void createSnapshot() {
        mSnapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mSnapshot);
        draw(c);
    }

    private void startAnimation() {
        mAnimator.start();
    }

    private void cancelAnimation() {
        mAnimator.cancel();
        mSnapshot = null;
        setPosition(1f);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setPosition((Float)animation.getAnimatedValue());
    }

    private void setPosition(float position) {
        mPosition = position;
        // The alphas are complementary: at position 0.5 both paints get 127, and at 1 the layer is
        // opaque while the snapshot is invisible.
        mLayerPaint.setAlpha((int)(mPosition * 255));
        mSnapshotPaint.setAlpha((int)((1f - mPosition) * 255));
        invalidateDrawingArea();
    }

    @Override
    public int getLayoutDirection() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.getLayoutDirection();
        }
        return LAYOUT_DIRECTION_LTR;
    }

    private void invalidateDrawingArea() {
        int dx = (int)translationLength();
        // The invalidated area is widened by the slide distance toward the side the content comes
        // from; with width 500 in LTR that covers 0 to 600.
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            invalidate(0, 0, getWidth() + dx, getHeight());
        } else {
            invalidate(dx, 0, getWidth(), getHeight());
        }
    }

    private float translationLength() {
        int sign = getLayoutDirection() == LAYOUT_DIRECTION_LTR ? 1 : -1;
        return sign * getWidth() * TRANSLATE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean animationActive = mPosition != 1f;
        if (animationActive) {
            drawSnapshot(canvas, 0f);
            // The offset shrinks with progress: width 500 in LTR gives 100 px at position 0, 50 at
            // 0.5 and 0 at the end.
            drawWithLayer(canvas, (1f - mPosition) * translationLength());
        } else {
            super.dispatchDraw(canvas);
        }
    }

    private void drawWithLayer(Canvas canvas, float dx) {
        int count = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(dx, 0);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mLayerPaint,
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Restoring to the count taken before translate and saveLayer pops both, so the layer is
        // composited with mLayerPaint's alpha and the translation does not carry into later
        // drawing.
        canvas.restoreToCount(count);
    }

    private void drawSnapshot(Canvas canvas, float dx) {
        if (mSnapshot != null) {
            canvas.drawBitmap(mSnapshot, dx, 0f, mSnapshotPaint);
        }
    }
}
