package com.velnenor.trackid.extension.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The TimeoutHandler class manage the behaviour
 * of handling the extension when a timeout is reached
 */

public class TimeoutHandler {
    /**
     * Handler that will run the action
     * when the timer is reached
     */
    private final Handler mHandler;

    /**
     * Runnable that will be executed when the timeout is reached.
     */
    private final Runnable mAction;

    /**
     * Current timeout value.
     */
    private long mTimeOut;

    /**
     * Timestamp of when the timer started.
     */
    private long mStartTimeStamp;

    /**
     * Constructor. Uses main looper.
     *
     * @param action
     *            Behaviour after timeout occurs.
     */
    public TimeoutHandler(final Runnable action) {
        this(Looper.getMainLooper(), action);
    }

    /**
     * Constructor.
     *
     * @param looper
     *            Looper that will run the handler.
     * @param action
     *            Behaviour after timeout occurs.
     */
    public TimeoutHandler(final Looper looper, final Runnable action) {

        // The action runs on the thread of this looper.
        mHandler = new Handler(looper);
        mAction = action;
        // Before start() both the timeout and the timestamp are 0, so timeout() returns true.
        mStartTimeStamp = 0;
    }

    /**
     * Start timer.
     *
     * @param timeout
     *            Duration in milliseconds.
     */
    public final void start(final long timeout) {

        mTimeOut = timeout;
        // start() does not cancel an earlier post; call cancel() first, or both actions will run.
        // The timestamp is taken after posting, so timeout() may turn true slightly after the
        // action has run.
        mHandler.postDelayed(mAction, timeout);
        mStartTimeStamp = System.currentTimeMillis();
    }

    /**
     * Cancel timer.
     */
    public final void cancel() {

        // A null token removes every pending callback and message on this private handler, which
        // only ever holds mAction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Checks if the timer has hit the timeout value already.
     *
     * @return True if time is up.
     */
    public boolean timeout() {
        // Uses wall-clock time and ignores cancel(): once the time has passed, this returns true
        // even if the action was removed.
        return (System.currentTimeMillis() - mStartTimeStamp) >= mTimeOut;
    }
}
