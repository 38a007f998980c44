/*
 * Draws one of three outline shapes (circle, diamond or hexagon) centered in the view, each as a
 * stroked outline around a slightly smaller filled copy that casts a soft shadow. The shapes are
 * rendered into bitmaps held in static fields, so every instance shares them. onSizeChanged builds
 * them from the view width, and onDraw picks the bitmap for the current shape and draws it
 * centered. The two max-width getters scale the last known width by per-shape factors, so text
 * laid over the shape can be sized to fit inside it.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Adds the possibility to create shape-varying history items.
 */
public class HistoryItemShape extends View {

    // the different shape types available
    public enum Shape {
        CIRCLE,
        DIAMOND,
        HEXAGON
    }

    private int mShapeColor;
    private Shape mShape;

    // the objects available for drawing, bitmaps shared by all instances
    private static Bitmap mCircleBitmap;
    private static Bitmap mDiamondBitmap;
    private static Bitmap mHexagonBitmap;
    private Paint mLinePaint;
    private Paint mFillPaint;
    private float mLineSpacing;
    private int mFullWidth;
    private float mShadowWidth;

    public HistoryItemShape(Context context) {
        super(context);
        init(context);
    }

    public HistoryItemShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryItemShape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // init runs from the constructors before any setter, so the shape falls back to DIAMOND
        // here.
        if (mShape == null) {
            mShape = Shape.DIAMOND;
        }

        if (mShapeColor == 0) {
            // The sum is 0xf0ffffff: alpha 240 with white RGB. Both paints take this colour.
            mShapeColor = 0xf0000000 + 0x00ffffff; // contains corresponding ARGB values
        }

        // prepare tools to draw with
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(mShapeColor);

        // set the line thickness
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The stroke is 1.5 dp, e.g. 3 px at density 2. The same value is used as the spacing unit
        // for insetting the filled inner shapes.
        final float strokeWidth = (float)(1.5 * metrics.density);
        final float shadowsize;
        mLinePaint.setStrokeWidth(strokeWidth);
        mLineSpacing = (float)(1.5 * metrics.density);

        // set attributes for filling
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setColor(mShapeColor);
        // The shadow blur radius is 4 * (spacing + stroke), e.g. 4 * (3 + 3) = 24 px at density 2.
        // It is kept in mShadowWidth so each bitmap is enlarged by this amount to leave room for
        // the blur.
        shadowsize = 4 * (mLineSpacing + strokeWidth);
        mShadowWidth = shadowsize;
        mFillPaint.setShadowLayer(shadowsize, 0.0f, 0.0f, Color.argb(45, 0, 0, 0));

        // This is only a starting value; onSizeChanged replaces it with the view width, which the
        // text-width getters then scale.
        mFullWidth = metrics.widthPixels;

    }

    public Shape getShape() {
        return mShape;
    }

    public void setShape(Shape shape) {
        mShape = shape;
        // The redraw makes onDraw pick the matching prebuilt bitmap. All three bitmaps are built
        // on size change, so switching shapes needs no rebuild.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // All three shapes are built, not just the current one, so a later setShape can draw
        // straight away.
        mFullWidth = width;

        // update the shape
        createCircleShape(width);
        createDiamondShape(width);
        createHexagonShape(width);

    }

    private void createHexagonShape(int width) {

        float triangleHeight;
        float radius;
        Path path1;
        Path path2;
        float centerX;
        float centerY;
        int bitmapWidth;

        // The hexagon is pointy-topped: vertices sit at radius above and below the center and at
        // ±triangleHeight sideways. Example: width 300 gives radius 110, triangleHeight ≈ 95.3
        // and, at density 2, bitmapWidth 220 + 24 = 244.
        radius = 1.1f * width / 3;
        triangleHeight = (float)((Math.sqrt(3) * radius) / 2);
        bitmapWidth = (int)(2 * radius + mShadowWidth);

        // only recreate if needed
        if (mHexagonBitmap != null) {
            int currentWidth = mHexagonBitmap.getWidth();

            // The bitmaps are static, so a matching size means a valid shape already exists,
            // possibly built by another instance.
            if (bitmapWidth == currentWidth) {
                return;
            }

        }

        // Integer division happens before the float assignment, so an odd bitmapWidth like 245
        // gives a center of 122.
        centerX = bitmapWidth / 2;
        centerY = bitmapWidth / 2;

        Canvas canvas = new Canvas();
        mHexagonBitmap = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mHexagonBitmap);

        path1 = new Path();
        path1.moveTo(centerX - triangleHeight, centerY - radius / 2);
        path1.lineTo(centerX, centerY - radius);
        path1.lineTo(centerX + triangleHeight, centerY - radius / 2);
        path1.lineTo(centerX + triangleHeight, centerY + radius / 2);
        path1.lineTo(centerX, centerY + radius);
        path1.lineTo(centerX - triangleHeight, centerY + radius / 2);
        path1.close();

        path2 = new Path();
        // The inner fill path is the outer hexagon pulled inward: the sides by 2.4 spacing units,
        // the side vertices by 1.4 units vertically and the apexes by 2.8 units. This leaves a
        // visible gap between the fill and the outline.
        path2.moveTo(centerX - triangleHeight + (float)(2.4 * mLineSpacing), centerY
                - radius / 2 + (float)(1.4 * mLineSpacing));
        path2.lineTo(centerX, centerY - radius + (float)(2.8 * mLineSpacing));
        path2.lineTo(centerX + triangleHeight - (float)(2.4 * mLineSpacing), centerY
                - radius / 2 + (float)(1.4 * mLineSpacing));
        path2.lineTo(centerX + triangleHeight - (float)(2.4 * mLineSpacing), centerY
                + radius / 2 - (float)(1.4 * mLineSpacing));
        path2.lineTo(centerX, centerY + radius - (float)(2.8 * mLineSpacing));
        path2.lineTo(centerX - triangleHeight + (float)(2.4 * mLineSpacing), centerY
                + radius / 2 - (float)(1.4 * mLineSpacing));
        path2.close();

        // The fill is drawn first so the outline stroke lands on top of it and its shadow.
        canvas.drawPath(path2, mFillPaint);
        canvas.drawPath(path1, mLinePaint);

    }

    private void createDiamondShape(int width) {

        Path path1;
        Path path2;
        float centerX;
        float centerY;
        float radius;
        int bitmapWidth;

        // Example: width 300 gives radius 120 and, at density 2, a bitmap 240 + 24 = 264 px wide.
        radius = (float)(0.4 * width);
        bitmapWidth = (int)(2 * radius + mShadowWidth);

        // only recreate if needed
        if (mDiamondBitmap != null) {
            int currentWidth = mDiamondBitmap.getWidth();

            if (bitmapWidth == currentWidth) {
                return;
            }

        }

        centerX = bitmapWidth / 2;
        centerY = bitmapWidth / 2;

        Canvas canvas = new Canvas();
        mDiamondBitmap = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mDiamondBitmap);

        path1 = new Path();
        path1.moveTo(centerX - radius, centerY);
        path1.lineTo(centerX, centerY - radius);
        path1.lineTo(centerX + radius, centerY);
        path1.lineTo(centerX, centerY + radius);
        path1.close();

        // Shrinking by 2.8 spacing units (8.4 px at density 2, so 120 to 111.6) gives the inner
        // filled diamond its gap from the outline.
        radius = radius - (float)(2.8 * mLineSpacing);
        path2 = new Path();
        path2.moveTo(centerX - radius, centerY);
        path2.lineTo(centerX, centerY - radius);
        path2.lineTo(centerX + radius, centerY);
        path2.lineTo(centerX, centerY + radius);
        path2.close();

        canvas.drawPath(path2, mFillPaint);
        canvas.drawPath(path1, mLinePaint);

    }

    private void createCircleShape(int width) {

        float radius;
        float fillRadius;
        int bitmapWidth;

        radius = 1.1f * width / 3;
        // Example: radius 110 with 3 px spacing gives a fill radius of 104, leaving a 6 px ring
        // between the fill and the stroke.
        fillRadius = radius - (mLineSpacing * 2 * 1.0f);
        bitmapWidth = (int)(2 * radius + mShadowWidth);

        // only recreate if needed
        if (mCircleBitmap != null) {
            int currentWidth = mCircleBitmap.getWidth();

            if (bitmapWidth == currentWidth) {
                return;
            }

        }

        Canvas canvas = new Canvas();
        mCircleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mCircleBitmap);
        canvas.drawCircle(bitmapWidth / 2, bitmapWidth / 2, fillRadius, mFillPaint);
        canvas.drawCircle(bitmapWidth / 2, bitmapWidth / 2, radius, mLinePaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A fresh paint is used for the blit; the shape colour and shadow are already baked into
        // the bitmaps.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // draw the used shape
        if (mShape == Shape.CIRCLE) {
            drawBitmapCentered(canvas, paint, mCircleBitmap);
        } else if (mShape == Shape.DIAMOND) {
            drawBitmapCentered(canvas, paint, mDiamondBitmap);
        } else if (mShape == Shape.HEXAGON) {
            drawBitmapCentered(canvas, paint, mHexagonBitmap);
        }

    }

    private void drawBitmapCentered(Canvas canvas, Paint paint, Bitmap bitmap) {
        final int bmWidth;
        final int bmHeight;
        final int viewWidth;
        final int viewHeight;
        final int xOffset;
        final int yOffset;

        bmWidth = bitmap.getWidth();
        bmHeight = bitmap.getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: a 300 x 300 view and a 244 px bitmap give offsets of 28, so the shape is
        // centered. A bitmap larger than the view gives negative offsets and is cropped evenly.
        xOffset = (viewWidth - bmWidth) / 2;
        yOffset = (viewHeight - bmHeight) / 2;
        canvas.drawBitmap(bitmap, xOffset, yOffset, paint);
    }

    /**
     * Return the width of the title (if shown in 2 rows) in this view when accounting for the selected shape.
     * @return Desired width to draw text.
     */
    public int getTitleTwoRowsMaxWidth() {

        int retValue = 0;
        if (mShape != null) {
            switch (mShape) {
                case CIRCLE:
                    // The factors are fractions of the last view width, e.g. 300 px gives a circle
                    // title width of 195. A null shape falls through to 0.
                    retValue = (int) Math.round(0.65 * mFullWidth);
                    break;
                case DIAMOND:
                    retValue = (int) Math.round(0.55 * mFullWidth);
                    break;
                case HEXAGON:
                    retValue = (int) Math.round(0.57 * mFullWidth);
                    break;
            }
        }
        return retValue;
    }

    /**
     * Returns the maximum width for the artist field.
     * @return The maximum width.
     */
    public int getArtistMaxWidth() {
        int retValue = 0;
        if (mShape != null) {
            switch (mShape) {
                case CIRCLE:
                    // The diamond narrows fastest toward its corners, so it gets the smallest
                    // artist width: 0.40 * 300 = 120 px, against 165 for the circle.
                    retValue = (int) Math.round(0.55 * mFullWidth);
                    break;
                case DIAMOND:
                    retValue = (int) Math.round(0.40 * mFullWidth);
                    break;
                case HEXAGON:
                    retValue = (int) Math.round(0.57 * mFullWidth);
                    break;
            }
        }
        return retValue;
    }

}
