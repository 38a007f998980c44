package com.sonyericsson.trackid.color;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picks the dominant color of a bitmap: sampled pixels are grouped into coarse color buckets, and
 * the average color of the fullest bucket is returned.
 */
public class ColorPicker {

    /**
     * At most this many samples are taken along each side of the bitmap.
     */
    private static final int SAMPLES_PER_SIDE = 64;
    /**
     * Bits kept per channel for bucketing, 4 bits give 16 x 16 x 16 buckets.
     */
    private static final int BUCKET_BITS = 4;
    /**
     * Pixels more transparent than this are not counted.
     */
    private static final int MIN_ALPHA = 128;

    private ColorPicker() {
    }

    /**
     * Returns the dominant color as {red, green, blue}.
     *
     * @param bitmap the bitmap.
     * @return the channels 0..255, or null for a missing, recycled, empty or fully transparent
     * bitmap.
     */
    public static int[] getDominantColorRgb(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0) {
            return null;
        }
        int shift = 8 - BUCKET_BITS;
        int buckets = 1 << (3 * BUCKET_BITS);
        int[] counts = new int[buckets];
        long[][] sums = new long[buckets][3];
        int stepX = Math.max(1, bitmap.getWidth() / SAMPLES_PER_SIDE);
        int stepY = Math.max(1, bitmap.getHeight() / SAMPLES_PER_SIDE);
        int best = -1;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < MIN_ALPHA) {
                    continue;
                }
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int bucket = ((r >> shift) << (2 * BUCKET_BITS)) | ((g >> shift) << BUCKET_BITS)
                        | (b >> shift);
                counts[bucket]++;
                sums[bucket][0] += r;
                sums[bucket][1] += g;
                sums[bucket][2] += b;
                if (best < 0 || counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
        }
        if (best < 0) {
            return null;
        }
        int count = counts[best];
        return new int[] {
                (int) (sums[best][0] / count),
                (int) (sums[best][1] / count),
                (int) (sums[best][2] / count)
        };
    }

    /**
     * Returns the dominant color as an opaque color int.
     *
     * @param bitmap the bitmap.
     * @return the color, or null when {@link #getDominantColorRgb(Bitmap)} finds none.
     */
    public static Integer getDominantColorRgbInt(Bitmap bitmap) {
        int[] rgb = getDominantColorRgb(bitmap);
        return rgb != null ? Color.rgb(rgb[0], rgb[1], rgb[2]) : null;
    }
}
