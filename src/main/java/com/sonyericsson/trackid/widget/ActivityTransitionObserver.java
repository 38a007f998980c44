package com.sonyericsson.trackid.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.view.Window;

import com.sonyericsson.trackid.util.VersionHelper;

/**
 * Observer for when Activity transition is still running or if it is finished.
 * <p>
 * <b>Important:</b> {@link #deregisterObserver()} should be called in order to avoid potential
 * memory leaks when the owner of this observer is no longer used.<br>
 * If not, still-registered observers will be notified about any activity transition even if
 * there are no views that use the observer; causing memory leaks.
 */
public class ActivityTransitionObserver {

    private StopObserver mActivityTransitionStopObserver;
    /**
     * This stays false until the first onTransitionStart. A transition that started before
     * construction is not seen.
     */
    private boolean mIsRunningTransition = false;
    private Transition.TransitionListener mTransitionListener;
    private Transition mEnterTransition;

    /**
     * Constructor for {@link ActivityTransitionObserver}.
     *
     * @param context Context for the View.
     * @param activityTransitionStopObserver The Listener that should be notified when a transition
     *            is finished.
     */
    public ActivityTransitionObserver(Context context,
            StopObserver activityTransitionStopObserver) {

        // A context that is not an Activity gets no listener. The flag then stays false and the
        // stop observer is never called.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window currentWindow = activity.getWindow();
            // Window enter transitions exist only from Lollipop on.
            if (VersionHelper.isLollipopOrHigher() && currentWindow != null) {
                setupTransitionListener(currentWindow);
            }
        }
        this.mActivityTransitionStopObserver = activityTransitionStopObserver;
    }

    /**
     * Check if Activity transition is running.
     *
     * @return true if it is but the animation is not finished, otherwise false.
     */
    public boolean isRunningActivityTransition() {
        return mIsRunningTransition;
    }

    /**
     * Deregister any listeners.
     * <p>
     * No ActivityTransition notification will be done after this call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void deregisterObserver() {
        // mEnterTransition is set only on Lollipop or higher, so this check matches the one in
        // setup.
        if (VersionHelper.isLollipopOrHigher() && mEnterTransition != null) {
            mEnterTransition.removeListener(mTransitionListener);
        }
        // Clearing the observer stops callbacks even if the transition listener was never removed.
        mActivityTransitionStopObserver = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransitionListener(Window currentWindow) {
        mEnterTransition = currentWindow.getEnterTransition();
        mTransitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                onTransitionStarted();
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                onTransitionStopped();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                onTransitionStopped();
            }

            // A pause counts as stopped and a resume as started, so the flag is true only while
            // the transition is actually running. onTransitionStop can therefore fire several
            // times for one transition, for example on pause and again on end.
            @Override
            public void onTransitionPause(Transition transition) {
                onTransitionStopped();
            }

            @Override
            public void onTransitionResume(Transition transition) {
                onTransitionStarted();
            }
        };
        if (mEnterTransition != null) {
            mEnterTransition.addListener(mTransitionListener);
        }
    }

    private void onTransitionStarted() {
        mIsRunningTransition = true;
    }

    private void onTransitionStopped() {
        mIsRunningTransition = false;
        if (mActivityTransitionStopObserver != null) {
            mActivityTransitionStopObserver.onTransitionStop();
        }
    }

    /**
     * The interface for stop transition observers.
     */
    public static interface StopObserver {

        /**
         * Called when the Activity transition has stopped.
         */
        void onTransitionStop();
    }

}
