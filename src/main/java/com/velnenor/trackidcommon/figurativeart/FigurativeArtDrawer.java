/*
 * Paints placeholder album art: a solid background with the first two characters of the name drawn
 * huge, rotated and faintly white so they bleed off the edges. The background is either the
 * caller's explicit color or a palette entry picked by a Random seeded from the name, so the same
 * name always gets the same color. If the bold typeface cannot be loaded, only the background is
 * painted.
 */
package com.velnenor.trackidcommon.figurativeart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.velnenor.trackidcommon.font.Typefaces;

import java.util.Random;

/**
 * The FigurativeArtDrawer will draw the basic figurative art.
 */
public class FigurativeArtDrawer {
    /**
     * Both are translucent white overlays; the first character is drawn slightly more opaque than
     * the second.
     */
    private static final int FIRST_CHARACTER_TEXT_COLOR = Color.parseColor("#1affffff");
    private static final int SECOND_CHARACTER_TEXT_COLOR = Color.parseColor("#0fffffff");

    // TODO: refine these colors
    private static final String[] GOOD_COLORS = {
            "#2290B8",
            "#DE7D4D",
            "#6B939E",
            "#15C99D",
            "#B09609",
            "#BD9459",
            "#EB4456",
            "#DE6A93",
            "#1BB6BD",
            "#4F6778",
            "#736175"
    };

    /**
     * width and height must be positive for createBitmap, and a non-null definedColor must be a
     * string Color.parseColor accepts, or an IllegalArgumentException is thrown.
     */
    public static Bitmap createImage(int width, int height, String albumName, String definedColor) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width, height);

        int artFactColor;
        if (definedColor != null) {
            artFactColor = Color.parseColor(definedColor);
        } else {
            long seed = 0;
            if (albumName != null) {
                // The name is doubled and padded to at least 64 characters before hashing. Any
                // given name always yields the same seed, and a null name seeds 0.
                String nameToHashCode = albumName + "_" + albumName;
                String paddedName = String.format("%-64s", nameToHashCode);
                seed = paddedName.hashCode();
            }

            Random rand = new Random(seed);

            int numberOfColors = GOOD_COLORS.length;
            // nextInt already returns 0 to length-1, so the modulo leaves the index unchanged;
            // with 11 colors the index is 0 to 10.
            int randomColorIndex = rand.nextInt(numberOfColors);
            int goodColorIndex = randomColorIndex % numberOfColors;
            artFactColor = Color.parseColor(GOOD_COLORS[goodColorIndex]);
        }

        Typeface boldTypeface = Typefaces.get(Typefaces.ROBOTO_BOLD);
        drawArt(canvas, albumName, boldTypeface, artFactColor);
        return bitmap;
    }

    private static void drawArt(Canvas canvas, String albumName, Typeface boldTypeface,
            int backgroundColor) {

        // The second character comes from the uppercased name with spaces and the listed
        // punctuation removed. The first character is taken unchanged from the raw name. For
        // example, "the Beatles" gives "t" and "H", and an empty name gives "#" and "#".
        String uppercaseText = albumName != null
                ? albumName.toUpperCase().replaceAll("[-+().,'\\s\\[]", "") : null;
        String text1 = (albumName != null && albumName.length() >= 1) ? albumName.substring(0, 1) : "#";
        String text2 = (uppercaseText != null && uppercaseText.length() >= 2) ? uppercaseText.substring(1, 2) : "#";

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setLinearText(true);
        textPaint.setSubpixelText(true);

        if (boldTypeface != null) {
            textPaint.setTypeface(boldTypeface);

            // Text is 1.8 times the canvas height, so the glyphs deliberately overflow and are
            // cropped by the bitmap bounds.
            textPaint.setTextSize(canvas.getHeight() * 1.8f);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();

            // Get font metrics to figure out where to put first char.
            float yOffset = textPaint.getTextSize() - metrics.descent * 1.6f;
            // The second character starts half the first character's width further right, so the
            // two glyphs overlap.
            float xOffset = textPaint.measureText(text1) / 2 - metrics.descent / 4;

            float xStartPos = -(metrics.descent / 3);
            // The canvas is rotated 20 degrees about the top-left corner before both drawText
            // calls; the canvas is discarded afterwards, so it is never restored.
            canvas.rotate(20);

            textPaint.setColor(FIRST_CHARACTER_TEXT_COLOR);
            canvas.drawText(text1, xStartPos, yOffset, textPaint);
            textPaint.setColor(SECOND_CHARACTER_TEXT_COLOR);
            canvas.drawText(text2, xStartPos + xOffset, yOffset, textPaint);

        }

    }

    /**
     * Scales each RGB channel by a percentage with integer truncation, clamps at 255 and keeps
     * alpha. For example, at 120%, red 200 becomes 240 and 250 becomes 255.
     */
    @SuppressWarnings("SameParameterValue")
    private static int offsetColor(int color, int brightnessPercentage) {
        int alpha, red, green, blue;
        alpha = Color.alpha(color);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        red = red * brightnessPercentage / 100;
        green = green * brightnessPercentage / 100;
        blue = blue * brightnessPercentage / 100;

        red = Math.min(red, 255);
        green = Math.min(green, 255);
        blue = Math.min(blue, 255);

        return Color.argb(alpha, red, green, blue);
    }
}
