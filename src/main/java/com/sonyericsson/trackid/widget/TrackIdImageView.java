package com.sonyericsson.trackid.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;

/**
 * This class handles a rather special case ImageView. If the layout height
 * is wrap-content and the width fill-parent, the height is derived from the
 * drawable's aspect ratio so that it scales to fit instead of cropping.
 */
public class TrackIdImageView extends ImageView {

    public static final String TAG = TrackIdImageView.class.getSimpleName();

    public TrackIdImageView (final Context context) {
        super(context);
    }

    public TrackIdImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackIdImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // The normal measurement is used unless there is a drawable and the params are
        // MATCH_PARENT width with WRAP_CONTENT height.
        if (drawable == null || !needToPerformScaleWorkAround()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The spec size is used whatever the spec mode is.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = drawable.getIntrinsicWidth();
        // Multiplying before dividing keeps integer precision; for example, a 200x100 drawable at
        // width 1080 gives height 540. A drawable with no intrinsic width (0 or -1) gets a square
        // height.
        int height = width > 0 ? drawable.getIntrinsicHeight() * maxWidth / width : maxWidth;
        // XXX: The detailed height is lost but in this case it should only be wrap-content or fill-parent.
        setMeasuredDimension(maxWidth, height);
    }

    /**
     * Returns if the Image shall scale according to: width: full parent, height: wrap content (No crop)
     * @return true if we need to perform the workaround, false otherwise
     */
    private boolean needToPerformScaleWorkAround() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        return layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Fades the image out and sets it to gone when the animation ends or is
     * cancelled.
     */
    public void fadeOutImageAndSetToGone() {
        int duration = getResources().getInteger(R.integer.cross_fade_image_views_duration);
        // The view ends GONE whether the fade finishes or is cancelled. Alpha stays at 0, or
        // wherever a cancel stopped it, so showing the view again also needs its alpha restored.
        animate().alpha(0.0f).setDuration(duration).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(View.GONE);
            }
        });
    }
}
