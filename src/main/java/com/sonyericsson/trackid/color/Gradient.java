package com.sonyericsson.trackid.color;

import android.graphics.Color;

/**
 * Class for creating a gradient with only two colors.
 */
public class Gradient {

    private final int red;
    private final int green;
    private final int blue;
    /**
     * Deltas can be negative. Alpha is not kept, so every color returned is opaque.
     */
    private final int redDelta;
    private final int greenDelta;
    private final int blueDelta;

    /**
     * The constructor of gradient.
     * @param start first color
     * @param end second color
     */
    public Gradient(int start, int end) {
        this.red = Color.red(start);
        this.green = Color.green(start);
        this.blue = Color.blue(start);
        this.redDelta = Color.red(end) - Color.red(start);
        this.greenDelta = Color.green(end) - Color.green(start);
        this.blueDelta = Color.blue(end) - Color.blue(start);
    }

    /**
     * Gives you a color corresponding to the gradient specified.
     * @param value float 0-1 defines the position in the gradient
     * @return integer representing a color
     */
    public int getColor(float value) {
        // The cast truncates toward zero. For example, red going from 100 to 200 at value 0.25
        // gives 100 + 25 = 125. Nothing clamps value, so callers keep it within 0-1.
        int red = this.red + (int)(this.redDelta * value);
        int green = this.green + (int)(this.greenDelta * value);
        int blue = this.blue + (int)(this.blueDelta * value);
        return Color.rgb(red, green, blue);
    }
}
