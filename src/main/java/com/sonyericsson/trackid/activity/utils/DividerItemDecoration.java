package com.sonyericsson.trackid.activity.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.velnenor.trackidcommon.util.Screen;

/**
 * Add padding on top or bottom of item in RecyclerView. It can be used to add a divider between
 * items in RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int TOP = 0;

    public static final int BOTTOM = 1;

    private final int mVerticalSpaceHeight = (int)Screen.getPxFromDp(5.0f);

    private int placement;

    private boolean adjustForLiveAnimation = false;

    private int animationDelay;

    private int animationDuration;

    /**
     * @param placement BOTTOM / TOP to place the divider.
     */
    public DividerItemDecoration(int placement) {
        this.placement = placement;

    }

    public void adjustForLiveAnimation() {
        adjustForLiveAnimation = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, RecyclerView parent, RecyclerView.State state) {

        switch (placement) {
            case TOP:
                outRect.top = mVerticalSpaceHeight;
                if (adjustForLiveAnimation) {
                    // Shift the view up by the divider height so it first appears where it sat
                    // before the top offset, then slide it down to its laid-out position.
                    view.setTranslationY(-mVerticalSpaceHeight);
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime,
                                Transformation t) {
                            // Runs linearly from -mVerticalSpaceHeight at the start to 0 at the
                            // end.
                            view.setTranslationY(-mVerticalSpaceHeight * (1 - interpolatedTime));
                        }
                    };
                    animation.setInterpolator(new LinearInterpolator());
                    // Both timings stay 0 until setAnimationTiming is called.
                    animation.setStartOffset(animationDelay);
                    animation.setDuration(animationDuration);
                    view.startAnimation(animation);
                }
                break;
            case BOTTOM:
                outRect.bottom = mVerticalSpaceHeight;
                break;
            // Any other placement value adds no offset.
            default:
                break;
        }
    }

    public void setAnimationTiming(int animationTiming) {
        // The last fifth of the given time is used for the slide, the rest is the start delay.
        animationDuration = animationTiming /5;
        // Example: 1002 gives a 200 ms slide after an 802 ms delay, because the remainder from the
        // integer division goes to the delay.
        animationDelay = animationTiming - animationDuration;
    }

}
