package com.sonyericsson.trackid.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.VersionHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * The BlurredBackgroundHolder class manages the blurred background
 * created from a screenshot of the activity view.
 */
public enum BlurredBackgroundHolder {
    /**
     * A single shared holder: the blurred bitmap, ready flag and pending listener are
     * process-wide, so only the most recent screenshot request is current.
     */
    INSTANCE;

    /**
     * The scale factor determines how much the bitmap is scaled down relative to the screen
     * size before the blur is applied.
     */
    public static final float SCALE_FACTOR = 0.20f;

    /**
     * The maximum time in ms for taking the screenshot for the blur to be considered fast.
     */
    public static final int MAX_EFFECT_DELAY = 125;

    private volatile boolean isReady = false;
    private volatile Bitmap blurred;
    /**
     * Each takeScreenshot increments this, so the first id returned is 1. Background jobs and
     * release calls whose id no longer matches are treated as canceled.
     */
    private static volatile int sCurrentRequestId = 0;
    private Listener listener;

    /**
     * The listener is read on the UI thread when the runnable runs, not at call time. It is
     * cleared after one delivery, so a listener is called at most once.
     */
    private void notifyListener() {
        synchronized (this) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapReady(blurred);
                        setListener(null);
                    }
                }
            });
        }
    }

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Creates and saves a blurred version of a screenshot of the activity view to be used as a background.
     * This method must be called before getBitmap.
     *
     * @param activity activity from which to take the screenshot
     * @param hideTrackingButton true if the tracking button should be hidden in the screenshot
     * @return the request id from the job
     */
    public static int takeScreenshot(final Activity activity, final boolean hideTrackingButton) {

        // Cleared first, so a getBitmap call made during this request waits for the new bitmap
        // instead of getting the previous one.
        INSTANCE.setReady(false);

        sCurrentRequestId++;
        final int requestId = sCurrentRequestId;

        if (isBlurEnabled(hideTrackingButton)) {

            final View view = Find.view(activity.getWindow().getDecorView().getRootView(),
                    R.id.overview_coordinator_layout);

            if (view != null) {

                // Hide tracking button while the screenshot is taken
                final AnimatedButton trackingButton = Find.view(view, R.id.tracking_button);
                // The button is only hidden when hideTrackingButton is set, and is restored under
                // the same condition.
                if (trackingButton != null && hideTrackingButton) {
                    trackingButton.setVisibility(View.INVISIBLE);
                }

                final long start = System.currentTimeMillis();

                // Enabling the cache lets getDrawingCache render the view. It can still return
                // null before the view has been laid out.
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = view.getDrawingCache();

                if (bitmap != null) {
                    // The copy is taken before the cache is disabled, because disabling it
                    // destroys the cached bitmap.
                    Bitmap copy = getCopyOfDrawingCache(bitmap);
                    view.setDrawingCacheEnabled(false);
                    // Only the immediate path is timed; the deferred layout path leaves the speed
                    // setting unchanged.
                    checkTime(start);
                    if (trackingButton != null && hideTrackingButton) {
                        trackingButton.setVisibility(View.VISIBLE);
                    }
                    prepareScreenshot(copy, requestId);
                } else {
                    // cannot get bitmap yet so waiting for layout
                    ViewUtils.addOnGlobalLayoutListener(view, new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Runs on each layout pass until the cache yields a bitmap; the
                            // tracking button stays hidden until then.
                            Bitmap bitmap = view.getDrawingCache();

                            if (bitmap != null) {
                                Bitmap copy = getCopyOfDrawingCache(bitmap);
                                view.setDrawingCacheEnabled(false);
                                if (trackingButton != null && hideTrackingButton) {
                                    trackingButton.setVisibility(View.VISIBLE);
                                }
                                prepareScreenshot(copy, requestId);
                            }
                        }
                    });
                }
            }
        } else {
            // No bitmap is made here, so the listener receives whatever blurred currently holds,
            // possibly null. Marking ready lets later getBitmap calls deliver at once.
            INSTANCE.notifyListener();
            INSTANCE.setReady(true);
        }

        return requestId;
    }

    /**
     * Returns a mutable copy, or null on OutOfMemoryError. prepareScreenshot then does nothing, so
     * that request never becomes ready.
     */
    private static Bitmap getCopyOfDrawingCache(final Bitmap bitmap) {
        Bitmap bitmapCopy = null;
        if (bitmap != null) {
            try {
                bitmapCopy = bitmap.copy(bitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                // no need to do anything
            }
        }
        return bitmapCopy;
    }

    /**
     * Blur needs a platform newer than Jelly Bean. For a start-tracking screenshot it is also
     * skipped if the last timed capture was slow. The default of true allows the first attempt.
     */
    private static boolean isBlurEnabled(boolean isStartTrackingEvent) {
        return VersionHelper.isHigherThanJellyBean() &&
                (!isStartTrackingEvent || Settings.getBool(Settings.Feature.EFFECT_BLUR_SPEED_FAST, true));
    }

    /**
     * For example, a 130 ms capture stores false, so start-tracking screenshots skip the blur
     * until a non-tracking capture measures under 125 ms.
     */
    private static void checkTime(final long start) {
        final long diffTime = System.currentTimeMillis() - start;

        // Remember whether the screenshot was fast enough for the next blur check
        Settings.setBool(Settings.Feature.EFFECT_BLUR_SPEED_FAST, diffTime < MAX_EFFECT_DELAY);

        Log.d("blur time: " + diffTime);

        EffectAnalytics.time("BLUR", diffTime);

    }

    /**
     * Each request blurs on its own new thread. A request superseded before that thread runs skips
     * the work.
     */
    private static void prepareScreenshot(final Bitmap bitmap, final int requestId) {
        if (bitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled(requestId)) {
                        INSTANCE.createBlurredBitmap(bitmap, requestId);
                    }
                }
            }).start();
        }
    }

    /**
     * Gets a blurred background bitmap that can be presented in the ui.
     * The listener is notified on the ui thread once the bitmap is ready.
     * Note blurred background must be created with takeScreenshot before this can be used!
     *
     * @param listener the listener
     */
    public static void getBitmap(final Listener listener) {

        // The listener is stored even when not ready, so createBlurredBitmap can deliver to it
        // later.
        synchronized (BlurredBackgroundHolder.class) {
            INSTANCE.setListener(listener);
            if (INSTANCE.isReady()) {
                INSTANCE.notifyListener();
            }
        }
    }

    private void setReady(final boolean isReady) {
        synchronized (this) {
            this.isReady = isReady;
        }
    }

    private boolean isReady() {
        synchronized (this) {
            return isReady;
        }
    }

    /**
     * Releases the blurred bitmap and the listener if the request is still the current one.
     *
     * @param requestId The request id from the job
     * @see #takeScreenshot(Activity, boolean)
     */
    public static void release(final int requestId) {
        // Only the current request may clear the shared state, so releasing an older request does
        // not drop a newer bitmap. A negative id clears nothing.
        if (requestId >= 0 && !isCanceled(requestId)) {
            INSTANCE.blurred = null;
            INSTANCE.listener = null;
        }
    }

    private void createBlurredBitmap(final Bitmap bitmap, final int requestId) {
        // The target size comes from the screen, not the view. For example, a 1080x1920 screen
        // gives 216x384 before the radius-8 blur is applied.
        Bitmap resizedBitmap = getResizedBitmap(bitmap, Screen.getWidth()*SCALE_FACTOR, Screen.getHeight()*SCALE_FACTOR);
        Blur.blur(resizedBitmap, 8);
        // Stored even when canceled; only the notification and the ready flag are skipped then.
        this.blurred = resizedBitmap;

        if (!isCanceled(requestId)) {
            notifyListener();
            setReady(true);
        }
    }

    private static boolean isCanceled(final int requestId) {
        return requestId != sCurrentRequestId;
    }

    private static Bitmap getResizedBitmap(final Bitmap bm, final float newWidth, final float newHeight) {
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        // Width and height are scaled independently, so the result takes the target's aspect
        // ratio. For example, 1080 to 216 gives a scale of 0.2.
        final float scaleWidth = newWidth / width;
        final float scaleHeight = newHeight / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        final Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // With filtering off the downscale is unsmoothed; the blur that follows softens it.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

    }

    public interface Listener {
        /**
         * Notifies a listener when the bitmap is ready.
         *
         * @param bitmap the resulting bitmap to be displayed in the ui
         */
        void onBitmapReady(Bitmap bitmap);
    }
}
