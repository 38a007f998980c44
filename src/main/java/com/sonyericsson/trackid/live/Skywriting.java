package com.sonyericsson.trackid.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.font.Typefaces;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Draw text on top of the world map within the chemtrails when the animation
 * starts and fade out again.
 * 
 * 
 */
public class Skywriting {

    /**
     * The title is drawn at dest.y - 41sp and the artist 25sp lower, at -16sp, so both lines sit
     * above the dot.
     */
    private static final int OFFSET_TEXT_ABOVE = -41;
    /**
     * The title is 25sp below the dot and the artist 50sp below it.
     */
    private static final int OFFSET_TEXT_BELOW = 25;
    private static final int OFFSET_TEXT_RIGHT = 15;
    private Paint mTextBrush;
    private float mDrawTextX;
    private float mDrawTextY;
    private LiveItem mItem;

    /**
     * Text will be positioned relative to the coordinates passed to
     * {@link #fadeInText(int, Coordinates, Coordinates)}.
     * 
     * @param item the item that will be drawn
     */
    public Skywriting(LiveItem item) {
        mItem = item;
        mTextBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextBrush.setTypeface(Typefaces.get("fonts/Roboto-Bold.ttf"));
        mTextBrush.setColor(Res.color(R.color.secondary_text_dark));
    }

    /**
     * Create a fade in animation.
     * 
     * @param duration the length (in milliseconds) of the fade
     * @param dest where the text should be placed
     * @param source where the calculation for alternative position should take place
     * @return the fade in animation
     */
    public Animation fadeInText(int duration, Coordinates dest, Coordinates source) {
        // Zero difference counts as north or west.
        float dx = dest.x - source.x;
        float dy = dest.y - source.y;
        boolean south = dy > 0;
        boolean east = dx > 0;
        mDrawTextX = dest.x + Screen.getPxFromSp(OFFSET_TEXT_RIGHT);
        // Text goes above when dx and dy are both positive or both non-positive, and below
        // otherwise. It is always 15sp to the right.
        if (south && east) {
            mDrawTextY = dest.y + Screen.getPxFromSp(OFFSET_TEXT_ABOVE);
        } else if (south) {
            mDrawTextY = dest.y + Screen.getPxFromSp(OFFSET_TEXT_BELOW);
        } else if (east) {
            mDrawTextY = dest.y + Screen.getPxFromSp(OFFSET_TEXT_BELOW);
        } else {
            mDrawTextY = dest.y + Screen.getPxFromSp(OFFSET_TEXT_ABOVE);
        }
        // Invisible until the fade-in runs, which may start after the first frame is drawn.
        mTextBrush.setAlpha(0);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Endpoints are not written. At t=0.5 alpha is 127.
                if (interpolatedTime > 0 && interpolatedTime < 1) {
                    int alpha = (int) (255 * interpolatedTime);
                    mTextBrush.setAlpha(alpha);
                }
            }
        };
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Create a fade out animation.
     * 
     * @param duration the length (in milliseconds) of the fade. Not including the delay
     * @param delay how long to wait with fade out.
     * @return the fade out animation
     */
    public Animation fadeOutText(int duration, int delay) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime > 0 && interpolatedTime < 1) {
                    int alpha = (int) (255 * (1 - interpolatedTime));
                    mTextBrush.setAlpha(alpha);
                }
            }
        };
        a.setDuration(duration);
        // Alpha stays unchanged until the offset passes.
        a.setStartOffset(delay);
        return a;
    }

    /**
     * Draw the current text.
     * 
     * @param canvas the canvas
     */
    public void draw(Canvas canvas) {
        mTextBrush.setTextSize(Screen.getPxFromSp(20));
        // Sizes are set on every draw because one Paint serves both lines.
        canvas.drawText(mItem.track.trackTitle.toUpperCase(), mDrawTextX, mDrawTextY, mTextBrush);
        mTextBrush.setTextSize(Screen.getPxFromSp(18));
        canvas.drawText(mItem.track.artist.toUpperCase(), mDrawTextX, mDrawTextY
                + Screen.getPxFromSp(25), mTextBrush);
    }

}
