package com.sonyericsson.trackid.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Various methods for helping out when working with the threading model.
 */
public class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(runnable);
    }

    /**
     * Throws an exception unless it is the UI thread doing the call.
     */
    public static void raiseExceptionIfNotMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("This method may only be called from the UI thread");
        }
    }

    public static final class CalledFromWrongThreadException extends RuntimeException {
        public CalledFromWrongThreadException(String detailMessage) {
            super(detailMessage);
        }
    }
}
