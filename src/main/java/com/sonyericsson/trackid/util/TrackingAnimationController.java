/*
 * Animates the bars of a SoundBarsSurface from microphone volume. startAnimation starts a
 * background thread that wakes every 46 ms. Each time it turns the latest decibel value into a
 * target length and writes it into a random run of twelve bars in mBarLength. The surface's frame
 * callback eases the drawn lengths toward those targets and shrinks bars that have not been
 * refreshed for more than ten frames. mBarLength, mDecreaseBarLength and mCurrentRadius are shared
 * by both threads without locking, and onInit must run before startAnimation or killAnimation
 * because it creates the arrays.
 */
package com.sonyericsson.trackid.util;

import com.sonyericsson.trackid.widget.SoundBarsRenderer;
import com.sonyericsson.trackid.widget.SoundBarsSurface;

import java.util.Random;

/**
 * The TrackingAnimationController controls the tracking label animation.
 */
public class TrackingAnimationController implements Runnable {

    private static final double ROTATING_SPEED = 0.5;
    private static final double INITIAL_ROTATING_SPEED = ROTATING_SPEED;
    /**
     * A stale bar loses one eighth of its length per frame, so a length of 1.0 becomes 0.875 and
     * then about 0.766.
     */
    private static final int REDUCE_SPEED = 8;
    private static final int INITIAL_REDUCE_SPEED = REDUCE_SPEED;
    /**
     * The drawn length closes one tenth of the gap to its target each frame; this value also
     * bounds the random index of the bar that keeps full volume.
     */
    private static final int ATTACK_NBR_OF_FRAMES = 10;
    private static final int NBR_BARS_TO_UPDATE = 12;
    private static final int BASE = 30;
    private static final int DELAY_MS = 46;
    private static final long FADE_IN_DURATION = 300;
    private static final float RADIUS = 0.7f;
    /**
     * Over these 500 ms the inner radius grows linearly from STARTUP_RADIUS to RADIUS.
     */
    private static final long STARTUP_ANIMATION_DURATION = 500;
    private static final float STARTUP_RADIUS = 0.64f;

    private SoundBarsSurface mSurface;

    private float mVolume = -80.0f;
    private float[] mBarLength;
    private float[] mAnimationColor;
    private float[] mInnerColor;
    private float[] mOuterColor;
    private int[] mDecreaseBarLength;
    private Thread mThread = null;
    private volatile boolean mIsRunning = true;
    private Random mRandom = new Random();
    private float mCurrentRadius;
    /**
     * Acts as the noise floor for barLengthTvAdjusted. It is only ever lowered, never below -75,
     * and it is not reset between animations.
     */
    private float mZeroLevel = -65.0f;

    /**
     * @param surface the SoundBarsSurface that is going to be animated.
     */
    public TrackingAnimationController(SoundBarsSurface surface) {
        mSurface = surface;
        mAnimationColor = AnimationColors.getAnimationColor();
        surface.setController(new SoundBarsSurface.SoundEffectController() {
            private float[] lengths;
            private float mRotation = 0;

            @Override
            public void onInit(SoundBarsRenderer renderer) {
                mBarLength = new float[renderer.getNumBars()];
                mDecreaseBarLength = new int[renderer.getNumBars()];
                lengths = new float[renderer.getNumBars()];
                mInnerColor = new float[mAnimationColor.length];
                mOuterColor = new float[mAnimationColor.length];

                System.arraycopy(mAnimationColor, 0, mInnerColor, 0, mAnimationColor.length);
                System.arraycopy(mAnimationColor, 0, mOuterColor, 0, mAnimationColor.length);
                renderer.setInnerColor(mAnimationColor);
                renderer.setOuterColor(mAnimationColor);
                renderer.setLengths(lengths);
            }

            @Override
            public void onNextFrame(SoundBarsRenderer renderer) {
                int i;
                for (i = 0; i < lengths.length; i++) {
                    if (mBarLength[i] > lengths[i]) {
                        // Rising bars ease in: with a target of 1.0 and a drawn length of 0,
                        // frames give 0.1, then 0.19. Falling targets are copied at once.
                        lengths[i] += (mBarLength[i] - lengths[i]) / ATTACK_NBR_OF_FRAMES;
                    } else {
                        lengths[i] = mBarLength[i];
                    }
                }

                renderer.setInnerColor(mInnerColor);
                renderer.setOuterColor(mOuterColor);
                renderer.setLengths(lengths);
                renderer.setRotation(mRotation);
                renderer.setInnerRadius(mCurrentRadius);

                mRotation += ROTATING_SPEED;
                for (i = 0; i < mBarLength.length; i++) {
                    // The counter is reset to 0 by run() whenever a bar is rewritten, so decay
                    // starts only after more than ten frames without a refresh.
                    if (mDecreaseBarLength[i] > 10) {
                        mBarLength[i] -= mBarLength[i] / REDUCE_SPEED;
                    }
                    mDecreaseBarLength[i]++;
                }
            }
        });
    }

    /**
     * @param surfaceSize size of the surface.
     * @return the correct size for the big circle when animating.
     */
    public static float getCircleSize(float surfaceSize) {
        return 0.6875f * surfaceSize;
    }

    /**
     * Updates the volume from microphone.
     *
     * @param dB the volume in decibels
     */
    public void updateVolume(float dB) {
        this.mVolume = dB;
    }

    /**
     * Start the bar animation.
     */
    public synchronized void startAnimation() {
        // Stops any earlier thread first, so only one thread writes the bars.
        killRunningThread();
        mIsRunning = true;

        //Update the start values for each bar.
        for (int i = 0; i < mBarLength.length; i++) {
            mBarLength[i] = 0.0f;
        }

        resetCurrentRadius();

        mThread = new Thread(this);
        mThread.setName("AnimationThread " + System.currentTimeMillis());
        mThread.start();
        mSurface.setAnimate(true);
    }

    private void resetCurrentRadius() {
        mCurrentRadius = STARTUP_RADIUS;
    }

    /**
     * Stop the bar animation.
     */
    public synchronized void killAnimation() {
        resetCurrentRadius();
        //Update the start values for each bar.
        for (int i = 0; i < mBarLength.length; i++) {
            mBarLength[i] = 0.0f;
        }
        mSurface.setAnimate(false);
        killRunningThread();
    }

    /**
     * Clearing the flag lets run() leave its loop after its current sleep. The join waits up to
     * one second and is retried if interrupted.
     */
    private synchronized void killRunningThread() {
        this.mIsRunning = false;

        if (mThread != null) {
            boolean retry = mThread.isAlive();
            while (retry) {
                try {
                    this.mThread.join(1000);
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            this.mThread = null;
        }
    }

    /**
     * @return true if the thread is still running
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private double barLengthTvAdjusted(double xDb, double noiseFloor, int base) {
        // Maps decibels to roughly 0..1 on a log scale. With a floor of -65 and an input of -10,
        // this gives 55/65 ≈ 0.846, and log(30·0.846)/log(30) ≈ 0.95. An input of 0 dB gives 1.
        // Input at or below the floor gives log(0), which is negative infinity, so no bar is
        // updated.
        double noiseAdjusted = (noiseFloor - Math.max(xDb, noiseFloor)) / noiseFloor;
        noiseAdjusted = Math.abs(noiseAdjusted);
        return Math.log(base * noiseAdjusted) / Math.log(base);
    }

    @Override
    public void run() {
        long animationStart = System.currentTimeMillis();
        while (mIsRunning) {
            long iterationStartTime = System.currentTimeMillis();
            if (iterationStartTime - animationStart < STARTUP_ANIMATION_DURATION) {
                mCurrentRadius = STARTUP_RADIUS + ((float)(iterationStartTime - animationStart)
                        / STARTUP_ANIMATION_DURATION) * (RADIUS - STARTUP_RADIUS);
            } else {
                mCurrentRadius = RADIUS;
            }

            float volume = mVolume;

            // The floor follows the quietest volume seen so far, clamped at -75.
            if (volume < mZeroLevel) {
                mZeroLevel = Math.max(volume, -75.0f);
            }

            volume = (float) barLengthTvAdjusted(volume, mZeroLevel, BASE);
            // The volume is scaled by elapsed time over 300 ms, so at 150 ms it is halved.
            if (iterationStartTime - animationStart <= FADE_IN_DURATION) {
                // The microphone might pickup some high noise first, fade in to make it look nicer.
                float fadeInAmp = (float)(iterationStartTime - animationStart) / FADE_IN_DURATION;
                volume *= fadeInAmp;
            }
            int startBarToUpdate = mRandom.nextInt(mBarLength.length);
            // New values are written only when they exceed the current target of the first bar in
            // the run, so a loud value is not cut short by a quieter one.
            if (volume > mBarLength[startBarToUpdate]) {
                // The value is 1..10, so one bar at positions 1 to 10 of the run keeps the full
                // volume. Bars 0 and 11 are always cut by a random 0 to 69 percent.
                int fullValueBar = mRandom.nextInt(ATTACK_NBR_OF_FRAMES) + 1;

                for (int i = 0; i < NBR_BARS_TO_UPDATE; i++) {
                    // The run wraps past the last bar back to bar 0.
                    int theBarToUpdate = (startBarToUpdate + i) % mBarLength.length;

                    mBarLength[theBarToUpdate] = volume;
                    if (i != fullValueBar) {
                        mBarLength[theBarToUpdate] -= mBarLength[theBarToUpdate]
                                * mRandom.nextInt(70) / 100.0f;
                    }

                    mDecreaseBarLength[theBarToUpdate] = 0;
                }
            }

            try {
                Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static class AnimationColors {
        private static final float[] TRACKID_COLOR = {
                (float) 94 / 255, (float) 61 / 255, (float) 182 / 255, 1.0f
        };

        public static float[] getAnimationColor() {
            // Returns a copy, so changes made by a caller never alter the shared constant.
            return TRACKID_COLOR.clone();
        }
    }
}
