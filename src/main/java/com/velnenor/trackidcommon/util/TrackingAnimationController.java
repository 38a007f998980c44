/*
 * Drives a rotating sound-bar animation from a microphone volume level. A background thread (run)
 * turns the latest volume into target bar heights in shared arrays, while the surface calls the
 * inner SoundEffectController each frame to ease those heights, decay them and pass them to the
 * renderer with the rotation and inner radius. The arrays are created in onInit, so the surface
 * must have initialised the controller before startAnimation or killAnimation touch barLength.
 * startAnimation stops any previous thread, clears the bars and restarts the radius grow-in;
 * killAnimation clears state, stops surface animation and joins the thread.
 */
package com.velnenor.trackidcommon.util;

import com.velnenor.trackidcommon.widget.SoundBarsRenderer;
import com.velnenor.trackidcommon.widget.SoundBarsSurface;

import java.util.Random;

/**
 * Class that control the animation.
 */
public class TrackingAnimationController implements Runnable {

    private static final int INITIAL_REDUCE_SPEED = 8;

    /**
     * Decay divisor: an idle bar loses one eighth of its target length per frame.
     */
    private static final int REDUCE_SPEED = 8;

    /**
     * Pause between iterations of run, so the targets refresh roughly twenty times a second.
     */
    private static final int DELAY_MS = 46;

    private static final double ROTATING_SPEED = 0.5;

    private static final double INITIAL_ROTATING_SPEED = 0.5;

    /**
     * The inner radius grows linearly from this value to RADIUS during the first
     * STARTUP_ANIMATION_DURATION milliseconds.
     */
    private static final float STARTUP_RADIUS = 0.64f;

    /**
     * Used three ways: the easing divisor for rising bars, the number of frames a refreshed bar
     * holds before decaying, and the bound for the random offset of the bar left at full value.
     */
    private static final int ATTACK_NBR_OF_FRAMES = 10;

    /**
     * A loud enough sample sets this many consecutive bars, wrapping past the last bar to the
     * first.
     */
    private static final int NBR_BARS_TO_UPDATE = 12;

    private static final float RADIUS = 0.7f;

    private static final int BASE = 30;

    private static final long FADE_IN_DURATION = 300;

    private static final long STARTUP_ANIMATION_DURATION = 500;

    /**
     * Latest level in dB, written by updateVolume from any thread and read once per loop in run;
     * the initial -80 pulls zeroLevel down to -75 on the first iteration.
     */
    private float volume = -80;

    private float currentRadius;

    /**
     * Target heights, written by run and decayed by onNextFrame.
     */
    private float[] barLength;

    /**
     * Frames since each bar was last set by run; reset to 0 there and incremented each frame.
     */
    private int[] decreaseBarLength;

    private float[] animationColor;

    private Thread thread = null;

    /**
     * Volatile so the loop in run sees the false written by killRunningThread on another thread.
     */
    private volatile boolean isRunning = true;

    private float[] innerColor;

    private float[] outerColor;

    private Random random = new Random();

    private SoundBarsSurface surface = null;

    /**
     * Noise floor in dB: it only moves down, to the quietest level seen but never below -75, and
     * is not reset between animations.
     */
    private float zeroLevel = -65;

    private class SoundEffectController implements SoundBarsSurface.SoundEffectController {

        private float[] lengths;

        private float rotation = 0;

        @Override
        public void onInit(SoundBarsRenderer renderer) {

            barLength = new float[renderer.getNumBars()];
            decreaseBarLength = new int[renderer.getNumBars()];
            // lengths is what the renderer draws; it eases toward barLength rather than jumping to
            // it.
            lengths = new float[renderer.getNumBars()];
            innerColor = new float[animationColor.length];
            outerColor = new float[animationColor.length];
            // Each frame passes these separate copies of the animation color to the renderer.
            System.arraycopy(animationColor, 0, innerColor, 0, animationColor.length);
            System.arraycopy(animationColor, 0, outerColor, 0, animationColor.length);
            renderer.setInnerColor(animationColor);
            renderer.setOuterColor(animationColor);
            renderer.setLengths(lengths);
        }

        @Override
        public void onNextFrame(SoundBarsRenderer renderer) {

            // Rising bars close one tenth of the gap per frame (from 0 toward 1.0: 0.1, 0.19,
            // 0.271); falling bars drop straight to the target.
            for (int i = 0; i < lengths.length; i++) {
                if (barLength[i] > lengths[i]) {
                    lengths[i] += (barLength[i] - lengths[i]) / (float) ATTACK_NBR_OF_FRAMES;
                } else {
                    lengths[i] = barLength[i];
                }
            }
            renderer.setInnerColor(innerColor);
            renderer.setOuterColor(outerColor);
            renderer.setLengths(lengths);
            renderer.setRotation(rotation);
            renderer.setInnerRadius(currentRadius);
            rotation += ROTATING_SPEED;

            // A bar decays only after going more than 10 frames without a refresh, then shrinks by
            // an eighth per frame, e.g. 0.8 to 0.7 to 0.6125.
            for (int i = 0; i < barLength.length; i++) {
                if (decreaseBarLength[i] > ATTACK_NBR_OF_FRAMES) {
                    barLength[i] -= barLength[i] / (float) REDUCE_SPEED;
                }
                ++decreaseBarLength[i];
            }
        }
    }

    /**
     * Constructs a TrackingAnimationController.
     *
     * @param surface the surface that contains the SoundBarsRenderer.
     */
    public TrackingAnimationController(SoundBarsSurface surface) {
        this.surface = surface;
        animationColor = AnimationColors.getAnimationColor();
        surface.setController(new SoundEffectController());
    }

    /**
     * Gets the size of the ring that is drawn on the circle in the animation.
     *
     * @param surfaceSize the outet ring of the surface
     */
    public static float getCircleSize(float surfaceSize) {
        // For example, a surface size of 320 gives a circle size of 220.
        return surfaceSize * 0.6875f;
    }

    /**
     * Sets the input volume.
     *
     * @param volume the MICs volume.
     */
    public void updateVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Starts the animation.
     */
    public synchronized void startAnimation() {
        // The old thread is joined before isRunning is set back to true; setting it first would
        // let the old loop keep running beside the new one.
        killRunningThread();
        isRunning = true;
        for (int i = 0; i < barLength.length; i++) {
            barLength[i] = 0;
        }
        resetCurrentRadius();
        thread = new Thread(this);
        thread.setName("AnimationThread " + System.currentTimeMillis());
        thread.start();
        surface.setAnimate(true);
    }

    private void resetCurrentRadius() {
        currentRadius = STARTUP_RADIUS;
    }

    /**
     * Stops the animation on the surface and ends the animation thread.
     */
    public synchronized void killAnimation() {
        resetCurrentRadius();
        for (int i = 0; i < barLength.length; i++) {
            barLength[i] = 0;
        }
        surface.setAnimate(false);
        killRunningThread();
    }

    private synchronized void killRunningThread() {
        // Clearing the flag first lets the loop in run end, so the join can return.
        isRunning = false;
        if (thread != null) {
            boolean retry = thread.isAlive();
            while (retry) {
                try {
                    thread.join(1000);
                    retry = false;
                } catch (InterruptedException e) {
                    // An interrupt during the join is only logged, and the join is retried.
                    e.printStackTrace();
                }
            }
            thread = null;
        }
    }

    /**
     * Checks whether the animation thread is still executing.
     *
     * @return returns true if animation is running, otherwise false.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Adjust the volume for TVs.
     *
     * @param db    the input audio.
     * @param base  the base in log that is calculated.
     * @param noice noice floor for the input audio.
     */
    private double barLengthTvAdjusted(double db, double noice, int base) {

        // Clamps db to the floor, then takes the fraction of the way from the floor to 0 dB on a
        // log scale: with floor -65 and db -32.5 the fraction is 0.5 and the result is
        // log(15)/log(30), about 0.80; at 0 dB it is 1. At the floor the fraction is 0 and the log
        // is negative infinity, so no bar is raised.
        db = db < noice ? noice : db;
        double value = Math.abs((noice - db) / noice);
        return Math.log(base * value) / Math.log(base);
    }

    @Override
    public void run() {

        long animationStart = System.currentTimeMillis();

        while (isRunning) {
            long iterationStartTime = System.currentTimeMillis();

            // At 250 ms the radius is 0.64 + 0.5 × 0.06 = 0.67.
            if (iterationStartTime - animationStart < STARTUP_ANIMATION_DURATION) {
                currentRadius = STARTUP_RADIUS +
                        ((float) (iterationStartTime - animationStart) / STARTUP_ANIMATION_DURATION) *
                                (RADIUS - STARTUP_RADIUS);
            } else {
                currentRadius = RADIUS;
            }

            float audioLevel = volume;

            if (audioLevel < zeroLevel) {
                zeroLevel = Math.max(audioLevel, -75);
            }

            audioLevel = (float) barLengthTvAdjusted(audioLevel, zeroLevel, BASE);
            // Fades the level in over the first 300 ms, e.g. to half at 150 ms.
            if (iterationStartTime - animationStart <= FADE_IN_DURATION) {
                float fadeInAmplitude = ((float) (iterationStartTime - animationStart) / (float) FADE_IN_DURATION);
                audioLevel *= fadeInAmplitude;
            }

            // Bars are raised only if the new level exceeds the target of a randomly chosen start
            // bar. fullValueBar is 1 to 10, so offset 0 is never the full-value bar. Every other
            // bar is cut by a random 0 to 69 percent.
            int startBarToUpdate = random.nextInt(barLength.length);
            if (audioLevel > barLength[startBarToUpdate]) {
                int fullValueBar = random.nextInt(ATTACK_NBR_OF_FRAMES) + 1;
                for (int i = 0; i < NBR_BARS_TO_UPDATE; i++) {
                    int theBarToUpdate = (startBarToUpdate + i) % barLength.length;
                    barLength[theBarToUpdate] = audioLevel;
                    if (i != fullValueBar) {
                        barLength[theBarToUpdate] -= (barLength[theBarToUpdate]
                                * (float) random.nextInt(70) / 100.0f);
                    }

                    // Restarting the counter makes onNextFrame hold these bars before decaying
                    // them.
                    decreaseBarLength[theBarToUpdate] = 0;
                }
            }
            try {
                Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop ends only when isRunning is false.
                e.printStackTrace();
            }
        }
    }

    /**
     * Colors for the animation.
     */
    public static class AnimationColors {

        /**
         * Red, green and blue as byte values over 255, then full alpha.
         */
        private final static float[] TRACKID_COLOR = {
                0x5e / 255f,
                0x3d / 255f,
                0xb6 / 255f,
                1.0f
        };

        /**
         * Returns the animation color.
         */
        public static float[] getAnimationColor() {
            // Returns a clone, so callers cannot change the shared constant.
            return TRACKID_COLOR.clone();
        }
    }
}
