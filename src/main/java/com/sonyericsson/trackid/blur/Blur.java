package com.sonyericsson.trackid.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * Blurs bitmaps with repeated box blurs (close to a gaussian blur), in plain Java.
 */
public class Blur {

    /**
     * Three box passes in each direction approximate a gaussian blur.
     */
    private static final int PASSES = 3;

    /**
     * Listener for an asynchronous blur.
     */
    public interface Listener {

        /**
         * Called on the UI thread with the blurred bitmap.
         *
         * @param bitmap the blurred bitmap.
         */
        void onBlurredBitmap(Bitmap bitmap);
    }

    private Blur() {
    }

    /**
     * Scales a copy of the bitmap to width x height and blurs it in the background. The source is
     * not changed.
     *
     * @param bitmap the source bitmap.
     * @param width width of the blurred bitmap.
     * @param height height of the blurred bitmap.
     * @param radius blur radius in pixels of the scaled bitmap.
     * @param listener gets the result on the UI thread.
     */
    public static void blur(Bitmap bitmap, int width, int height, final float radius,
            final Listener listener) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width),
                Math.max(1, height), true);
        if (scaled == bitmap || !scaled.isMutable()) {
            scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
        }
        final Bitmap result = scaled;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                blur(result, radius);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBlurredBitmap(result);
                    }
                });
            }
        });
    }

    /**
     * Blurs a mutable bitmap in place. Immutable bitmaps are left as they are.
     *
     * @param bitmap the bitmap.
     * @param radius blur radius in pixels.
     */
    public static void blur(Bitmap bitmap, float radius) {
        int r = Math.round(radius);
        if (bitmap == null || !bitmap.isMutable() || r < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, tmp, h, w, w, 1, r);
            boxBlur(tmp, pixels, w, h, 1, w, r);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One box blur pass over lines of pixels (rows or columns); edge pixels are repeated.
     *
     * @param lineStep index distance between two lines.
     * @param step index distance between two pixels of a line.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep,
            int step, int r) {
        int div = 2 * r + 1;
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -r; i <= r; i++) {
                add(sum, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16
                        | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, in[start + clamp(i + r + 1, length) * step], 1);
                add(sum, in[start + clamp(i - r, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xFF);
        sum[2] += sign * ((pixel >> 8) & 0xFF);
        sum[3] += sign * (pixel & 0xFF);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
