package com.sonyericsson.trackid.color;

import android.graphics.Color;

/**
 * Utility class for manipulating different colors.
 */
public class ColorOffset {
    // Colors with too high values for red, green or blue are considered light.
    private static final int DARK_COLOR = 140;
    /**
     * These are fractions of the distance to white used by lighter; 0.2 moves each channel 20% of
     * the way toward 255.
     */
    public static final double VERY_LIGHT = 0.2;
    public static final double LIGHT = 0.1;

    /**
     * Colors with all channels below 140 are returned unchanged. Otherwise every channel drops by
     * the same amount so the brightest reaches 140: (200,150,100) becomes (140,90,40). Alpha is
     * kept.
     */
    public static int darker(int color) {
        if (isDarkColor(color)) {
            return color;
        }

        // Sample colors:
        // FFCCCCCC - Lighter
        // FF999999 - Med
        // FF666666 - Darker

        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int highestNumber = Math.max(Math.max(red, green), blue);
        // A non-dark color has at least one channel of 140 or more, so the offset is never
        // negative.
        int offset = highestNumber - DARK_COLOR; // >= 0

        int adjustedRed = offset(red, -offset);
        int adjustedGreen = offset(green, -offset);
        int adjustedBlue = offset(blue, -offset);

        return Color.argb(alpha, adjustedRed, adjustedGreen, adjustedBlue);
    }

    /**
     * Reads the first three entries as red, green and blue; fewer than three entries throws.
     */
    public static void darker(int[] colors) {
        if (colors == null) {
            return;
        }
        int darker = darker(Color.rgb(colors[0], colors[1], colors[2]));
        colors[0] = Color.red(darker);
        colors[1] = Color.green(darker);
        colors[2] = Color.blue(darker);
    }

    public static int lighter(int color) {
        return lighter(color, VERY_LIGHT);
    }

    /**
     * Get a lighter color based on the offset.
     *
     * @param color The color to make lighter
     * @param offset The offset how much lighter the color should get
     * @return The lighter color
     */
    public static int lighter(int color, double offset) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Blends linearly toward white. Red 100 with offset 0.2 gives (0.8*100/255+0.2)*255, which
        // truncates to 131. Offset 0 keeps the channel and 1 gives 255.
        red = (int) (((1.0 - offset) * red / 255.0 + offset) * 255.0);
        green = (int) (((1.0 - offset) * green / 255.0 + offset) * 255.0);
        blue = (int) (((1.0 - offset) * blue / 255.0 + offset) * 255.0);

        int pickedColorLight = Color.argb(alpha, red, green, blue);
        return pickedColorLight;
    }

    /**
     * Clamps the result to the 0..255 channel range.
     */
    private static int offset(int color, int offset)  {
        int adjusted = Math.min(255, color+offset);
        return Math.max(0, adjusted);
    }

    private static boolean isDarkColor(int color) {
        return Color.red(color) < DARK_COLOR
                && Color.green(color) < DARK_COLOR
                && Color.blue(color) < DARK_COLOR;
    }
}
