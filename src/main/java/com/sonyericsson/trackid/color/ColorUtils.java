package com.sonyericsson.trackid.color;

import android.graphics.Color;

/**
 * Utility class for checking colors and getting hex values from colors.
 */
public class ColorUtils {
    private static final int DARK_COLOR_THRESHOLD = 50;

    /**
     * A color is considered dark when each of its red, green and blue components
     * is at most the threshold. Luminance is not used.
     */
    public static boolean isDarkColor(int color) {
        return Color.red(color) <= DARK_COLOR_THRESHOLD
                && Color.green(color) <= DARK_COLOR_THRESHOLD
                && Color.blue(color) <= DARK_COLOR_THRESHOLD;
    }

    /**
     * Returns a hex string from a color value.
     *
     * @param value the color
     * @return return hex string representation of color
     */
    public static String getHexColor(Integer value) {
        // Masks off alpha so the output is always six hex digits, e.g. 0x80FF0000 gives "#FF0000".
        // A null value throws on unboxing.
        return String.format("#%06X", (0xFFFFFF & value));
    }

}
