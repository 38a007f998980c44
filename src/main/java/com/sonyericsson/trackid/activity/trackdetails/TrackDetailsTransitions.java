/*
 * Plays short follow-up animations around the activity window's Lollipop content transitions on
 * the track details screen. The constructor looks up the title band in the given root view and the
 * platform action bar container in the window decor, reads two durations from integer resources,
 * and then hooks the window's enter and return transitions. When the enter transition ends, both
 * views fade in and slide from x = -30 to 0 together. When the return transition starts, the title
 * band fades out. Nothing is hooked when the activity has no window.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.transition.Transition;
import android.view.View;
import android.view.Window;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.util.Log;

/**
 * Responsible for running the track details lollipop transitions.
 */
public class TrackDetailsTransitions {

    private static final String TAG = TrackDetailsTransitions.class.getSimpleName();
    private final View mTrackDetailsTitleContainer;
    /**
     * Durations in milliseconds read from resources. The short one drives the slides and the
     * fade-out, and the medium one drives the fade-ins.
     */
    private final int mShortAnimationTime;
    private final int mMediumAnimationTime;
    /**
     * The action bar container from the window decor. It stays unset when the activity has no
     * window.
     */
    private View mActionBar;

    public TrackDetailsTransitions(Activity activity, View rootView) {
        mTrackDetailsTitleContainer = rootView.findViewById(R.id.track_details_title_band_root);

        mShortAnimationTime = activity.getResources().getInteger(R.integer.transition_time_short);
        mMediumAnimationTime = activity.getResources().getInteger(R.integer.transition_time_medium);

        Window currentWindow = activity.getWindow();

        if (currentWindow != null) {
            View decor = currentWindow.getDecorView();
            // The action bar container belongs to the platform, so its id is resolved by name in
            // the "android" package at run time instead of through the app's R class.
            int actionBarContainerId = activity.getResources()
                    .getIdentifier("action_bar_container", "id", "android");
            mActionBar = decor.findViewById(actionBarContainerId);
            // The enter animators read mActionBar and the title container, so both must be
            // assigned before this call.
            setupEnterTransition(currentWindow);
            setupReturnTransition(currentWindow);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterTransition(Window currentWindow) {
        Transition enterTransition = currentWindow.getEnterTransition();
        if (enterTransition == null) {
            Log.d(TAG, "Stepping out of setupEnterTransition, could not get enter transition from Window");
            return;
        }
        monitorEnterTransition(enterTransition);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void monitorEnterTransition(final Transition enterTransition) {
        // The animator set is built once, when the listener is added. The same instance is started
        // each time the transition ends, so it targets mActionBar as it is at this point.
        final AnimatorSet transitionEndAnimations = createTransitionEndAnimator();
        enterTransition.addListener(new TransitionListenerWrapper() {

            @Override
            public void onTransitionStart() {
                //Not in use
            }

            @Override
            public void onTransitionEnd() {
                // The views come back only after the window transition finishes, starting from
                // fully transparent.
                transitionEndAnimations.start();
            }
        });
    }

    private AnimatorSet createTransitionEndAnimator() {
        // Both views start 30 pixels left of x = 0 and slide to x = 0. The "x" property is the
        // view's position inside its parent, so they end flush with the parent's left edge.
        final float slideStartPosition = -30f;

        ValueAnimator slideInActionBar = ObjectAnimator.ofFloat(mActionBar, "x",
                slideStartPosition, 0);
        ValueAnimator fadeInActionBar = ObjectAnimator.ofFloat(mActionBar, "alpha", 0f, 1f);
        ValueAnimator fadeInTrackDetailsTitleContainer =
                ObjectAnimator.ofFloat(mTrackDetailsTitleContainer, "alpha", 0f, 1f);
        ValueAnimator slideInTrackDetailsTitleContainer =
                ObjectAnimator.ofFloat(mTrackDetailsTitleContainer, "x",
                        slideStartPosition, 0);

        // Fades use the medium time and slides the short one. If the medium time is the longer,
        // e.g. 400 ms against 200 ms, each slide ends first under playTogether and the fade
        // carries on alone.
        fadeInActionBar.setDuration(mMediumAnimationTime);
        slideInActionBar.setDuration(mShortAnimationTime);
        fadeInTrackDetailsTitleContainer.setDuration(mMediumAnimationTime);
        slideInTrackDetailsTitleContainer.setDuration(mShortAnimationTime);

        AnimatorSet transitionEndAnimations = new AnimatorSet();
        transitionEndAnimations.playTogether(
                fadeInActionBar,
                slideInActionBar,
                fadeInTrackDetailsTitleContainer,
                slideInTrackDetailsTitleContainer);
        return transitionEndAnimations;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupReturnTransition(Window currentWindow) {
        ValueAnimator fadeOutTitleContainer =
                ObjectAnimator.ofFloat(mTrackDetailsTitleContainer, "alpha", 1f, 0f);

        final AnimatorSet transitionStartAnimations = new AnimatorSet();
        transitionStartAnimations.playTogether(fadeOutTitleContainer);
        // setDuration on the set overrides the duration of every child animator, so the fade-out
        // always takes the short time.
        transitionStartAnimations.setDuration(mShortAnimationTime);

        // The fade-out set is prepared before this check, but it only ever runs through the
        // listener below.
        Transition returnTransition = currentWindow.getReturnTransition();
        if (returnTransition == null) {
            Log.d(TAG, "Stepping out of setupReturnTransition, could not get enter transition from Window");
            return;
        }
        returnTransition.addListener(new TransitionListenerWrapper() {

            @Override
            public void onTransitionStart() {
                // The title band fades out as soon as the return transition begins, alongside the
                // window's own exit animation.
                transitionStartAnimations.start();
            }

            @Override
            public void onTransitionEnd() {
                //Not in use
            }
        });
    }

    /**
     * Wraps a Transition.TransitionListener in order to reduce the amount of methods that needs
     * to be implemented. Subclasses only needs to implement onTransitionStart and onTransitionEnd.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    abstract class TransitionListenerWrapper implements Transition.TransitionListener {

        /**
         * The framework callbacks are forwarded to the argument-less abstract methods, dropping
         * the Transition argument. Cancel, pause and resume are ignored.
         */
        @Override
        public void onTransitionStart(Transition transition) {
            onTransitionStart();
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            onTransitionEnd();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
            //Not in use
        }

        @Override
        public void onTransitionPause(Transition transition) {
            //Not in use
        }

        @Override
        public void onTransitionResume(Transition transition) {
            //Not in use
        }

        public abstract void onTransitionEnd();

        public abstract void onTransitionStart();

    }
}
