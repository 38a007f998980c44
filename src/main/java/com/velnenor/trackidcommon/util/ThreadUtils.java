package com.velnenor.trackidcommon.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread related helper methods.
 */
public class ThreadUtils {
    private ThreadUtils() {
        // This is class with static methods only
    }

    /**
     * Makes the Runnable execute on the UI thread.
     *
     * @param runnable The runnable to do an execute.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Throws a CalledFromWrongThreadException if current thread is not the UI thread.
     */
    public static void raiseExceptionIfNotMainThread() {
        // A background thread without a looper has a null myLooper(), so it counts as not main.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("This method MUST be called from the UI thread");
        }
    }

    /**
     * Throws a CalledFromWrongThreadException if current thread is the UI thread.
     */
    public static void raiseExceptionIfMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("This method MUST NOT be called from the UI thread");
        }
    }

    /**
     * Unchecked, so callers need not declare it.
     */
    public static final class CalledFromWrongThreadException extends RuntimeException {
        public CalledFromWrongThreadException(String msg) {
            super(msg);
        }
    }
}
