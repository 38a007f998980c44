package com.sonyericsson.trackid.utils;

import android.view.View;

import java.util.TimerTask;

/**
 * Timer task that pulses the alpha of a running {@link CircularProgression}: each tick moves the
 * alpha one step between fully transparent and opaque and back, and redraws the view.
 */
public class ProgressTimerTask extends TimerTask {
    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;
    private static final int STEP = 15;

    private final View mView;
    private volatile int mAlpha = MAX_ALPHA;
    private int mStep = -STEP;

    public ProgressTimerTask(View view) {
        mView = view;
    }

    @Override
    public void run() {
        int alpha = mAlpha + mStep;
        if (alpha <= MIN_ALPHA) {
            alpha = MIN_ALPHA;
            mStep = STEP;
        } else if (alpha >= MAX_ALPHA) {
            alpha = MAX_ALPHA;
            mStep = -STEP;
        }
        mAlpha = alpha;
        mView.postInvalidate();
    }

    /**
     * @return the alpha (0-255) to draw the progression with now.
     */
    public int getAlpha() {
        return mAlpha;
    }
}
