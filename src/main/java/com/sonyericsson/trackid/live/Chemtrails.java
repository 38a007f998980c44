package com.sonyericsson.trackid.live;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.velnenor.trackidcommon.util.Screen;

/**
 * Chemtrails landed for your pleasure!
 * <br>
 * This class will create the trails used in the map.
 * <br>
 * See{@link Chemtrails#fade(int, int)} for animating the fade away of the trails.
 * <br>
 * See{@link Chemtrails#create(int, Coordinates, Coordinates)} for animating the creation
 * of the trails.
 * <br>
 * See{@link Chemtrails#draw(Canvas)} to draw the trails.
 */
public class Chemtrails {

    private Coordinates mLastCoordinates = null;
    private Paint mTrailBrush;
    private boolean mScaleToView;
    private int mCircleSize;
    private Path mNextPath;
    private float mInterpolatedTime;
    private float mTargetX;
    private float mTargetY;
    private float mRadius;

    /**
     * @param scaleToView if map should be scaled to fit visible view.
     */
    public Chemtrails(boolean scaleToView) {
        mScaleToView = scaleToView;
        // The circle ring is 7dp when the map is scaled to fit the view and 10dp otherwise,
        // converted to pixels once here.
        mCircleSize = (int)Screen.getPxFromDp(mScaleToView ? 7f : 10f);
        mTrailBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrailBrush.setStyle(Paint.Style.FILL_AND_STROKE);
        mTrailBrush.setStrokeWidth(Screen.getPxFromDp(2));
    }

    /**
     * @param duration The duration of the animation.
     * @param target The Coordinates of the target.
     * @param origin The Coordinates of the origin.
     * @return animation that animates the chemtrails.
     */
    public Animation create(int duration, final Coordinates target, final Coordinates origin) {
        // draw() reads this only when mInterpolatedTime is 1, which only the animation returned
        // here can set, so it is never null at that point.
        mLastCoordinates = target;
        mTrailBrush.setColor(target.color);
        // Clear the previous trail so draw() shows nothing until the new animation has passed 0.3.
        mNextPath = null;
        mInterpolatedTime = 0f;
        // The trail's tail starts 30% of the way from origin to target. For example, origin
        // (100,100) and target (200,300) give an offset of (30,60), so the tail is at (130,160).
        final float partial = 0.3f;
        final float startX = partial * (target.x - origin.x);
        final float startY = partial * (target.y - origin.y);

        final float differenceX = target.x - origin.x;
        final float differenceY = target.y - origin.y;
        final double length = Math.sqrt(differenceX * differenceX
                + differenceY * differenceY);

        // Guard against origin == target: without it the division gives NaN. The perpendicular is
        // then zero and the trail collapses to a line.
        final double dirX = length == 0 ? 0.0d : differenceX / length;
        final double dirY = length == 0 ? 0.0d : differenceY / length;
        // Rotating the unit direction (dx,dy) by 90 degrees gives (-dy,dx).
        final double perPerpX = -dirY; // perpendicular
        final double perPerpY = dirX; // perpendicular

        Animation animationTrail = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mInterpolatedTime = interpolatedTime;
                // The head is at the tail point when t is 0.3, so starting the trail there keeps
                // the triangle from inverting. At t of 1 the last path is kept and draw() adds the
                // ring.
                if (!mScaleToView && interpolatedTime > 0.3f && interpolatedTime < 1f) {
                    // Grow the circle while it travels towards the target.
                    final float dotSize = Screen.getPxFromDp(5);
                    // The radius grows linearly with time. At t=0.5 it is 5dp * 0.5 / 2 = 1.25dp
                    // in pixels.
                    double increment = dotSize * interpolatedTime;
                    mRadius = (float)increment / 2f;

                    mTargetX = origin.x + (target.x - origin.x) * interpolatedTime;
                    mTargetY = origin.y + (target.y - origin.y) * interpolatedTime;

                    // Trace a line with slope like line to target, but with some
                    // width corresponding to the size of the circle.
                    final float perpXVector = (float)(perPerpX * mRadius);
                    final float perpYVector = (float)(perPerpY * mRadius);

                    // Starting point to target perpendicular.
                    mNextPath = new Path();
                    mNextPath.moveTo(origin.x + startX, origin.y + startY);
                    mNextPath.lineTo(mTargetX + perpXVector, mTargetY + perpYVector);
                    mNextPath.lineTo(mTargetX - perpXVector, mTargetY - perpYVector);
                    mNextPath.close();
                }
            }
        };
        animationTrail.setDuration(duration);
        return animationTrail;
    }

    /**
     * Create an animation that is used to fade the head of the chemtrails.
     * @param duration duration of the animation.
     * @param delay startoffset used.
     * @return animation that fades away the trails.
     */
    public Animation fade(int duration, int delay) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At 0 the alpha would be 255 anyway. Because the brush is shared, the fade also
                // dims the trail and the ring. The next create() restores the alpha through
                // setColor.
                if (interpolatedTime > 0f) {
                    mTrailBrush.setAlpha((int)(255 * (1f - interpolatedTime)));
                }
            }
        };
        anim.setDuration(duration);
        anim.setStartOffset(delay);
        return anim;
    }

    /**
     * Draws the chemtrails, or just the circle.
     * @param canvas to draw on.
     */
    public void draw(Canvas canvas) {
        if (mNextPath != null) {
            // Restore width and style every frame because the ring branch below changes them on
            // the same brush.
            mTrailBrush.setStrokeWidth(Screen.getPxFromDp(2));
            mTrailBrush.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(mNextPath, mTrailBrush);
            canvas.drawCircle(mTargetX, mTargetY, mRadius, mTrailBrush);
        }

        // The ring is drawn only once the create animation has reached its end value of exactly 1.
        if (mInterpolatedTime == 1) {
            mTrailBrush.setStrokeWidth(Screen.getPxFromDp(mScaleToView ? 3 : 5));
            mTrailBrush.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mLastCoordinates.x, mLastCoordinates.y, mCircleSize, mTrailBrush);
        }
    }
}
