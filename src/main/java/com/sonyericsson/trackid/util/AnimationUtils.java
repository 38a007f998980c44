package com.sonyericsson.trackid.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.sonyericsson.trackid.components.AnimationListenerAdapter;

/**
 * Animations that remove list items. Both act on the first child of a list item (the item itself
 * if it has no children), so a recycled item is restored by clearing that child's animation and
 * height.
 */
public class AnimationUtils {

    /**
     * Called when an item animation has finished.
     */
    public interface ListItemAnimationListener {
        void onAnimationCompleted();
    }

    private AnimationUtils() {
    }

    /**
     * Scales the item down to nothing around its center. The item stays scaled down.
     *
     * @param view the list item, may be null.
     * @param listener called at the end, may be null.
     */
    public static void scaleDownListItem(View view, final ListItemAnimationListener listener) {
        View target = getTarget(view);
        if (target == null) {
            notifyCompleted(listener);
            return;
        }
        ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(getDuration(target));
        scale.setFillAfter(true);
        scale.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                notifyCompleted(listener);
            }
        });
        target.startAnimation(scale);
    }

    /**
     * Shrinks the height of the item to 0.
     *
     * @param view the list item, may be null.
     * @param listener called at the end, may be null.
     */
    public static void shrinkListItem(View view, final ListItemAnimationListener listener) {
        final View target = getTarget(view);
        if (target == null) {
            notifyCompleted(listener);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(target.getHeight(), 0);
        animator.setDuration(getDuration(target));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                target.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyCompleted(listener);
            }
        });
        animator.start();
    }

    private static View getTarget(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            return ((ViewGroup) view).getChildAt(0);
        }
        return view;
    }

    private static long getDuration(View view) {
        return view.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    private static void notifyCompleted(ListItemAnimationListener listener) {
        if (listener != null) {
            listener.onAnimationCompleted();
        }
    }
}
