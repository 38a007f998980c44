/*
 * Draws a glyph that turns between play and pause by rotating two thin 3D slabs about the vertical
 * axis. Position 0 shows both slabs face-on as one triangle; position 1 turns them 90 degrees, so
 * each triangle collapses to a line and each side face becomes a bar, placed left and right by the
 * slabs' z offsets. Each draw rotates the model points into the screen array, scaling them by the
 * radius and by a perspective factor that grows with position. The triangle's grey shade follows
 * how far its face normal points toward the viewer.
 */
package com.sonyericsson.trackid.musicminiplayer.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;

class PlayPauseDrawable extends PlayControlDrawable {
    /**
     * Half width, half height and half thickness of each slab, in units of the scaled radius.
     */
    private static final float X = 0.35f;
    private static final float Y = 0.35f;
    private static final float Z = 0.08f;

    /**
     * Z offset of each slab; at position 1 it becomes a horizontal offset of plus or minus SPACE.
     */
    private static final float SPACE = 0.16f;
    private static final float PSEUDO_PERSPECTIVE = 1.13f;
    private static final float TIP_BALANCE = 1.35f;

    /**
     * The first five model entries are slab corners that get scaled and offset; the last two are
     * unit normals that are only rotated.
     */
    private static final int POINTS = 5;
    private static final int NORMALS = 2;

    private static class Point3D {
        float x, y, z;

        void set(final float x, final float y, final float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final Paint mContentPaint = new Paint();
    private final Path mTmpPath = new Path();

    private final Point3D[] mModel;
    private final Point3D[] mScreen;

    private float mPos;

    PlayPauseDrawable(final Context context) {
        super(context);
        mModel = new Point3D[POINTS + NORMALS];
        mScreen = new Point3D[POINTS + NORMALS];

        setupContent(mContentPaint);
        setupPoints();
    }

    private void setupPoints() {
        for (int p = 0, n = POINTS + NORMALS; p < n; ++p) {
            mModel[p] = new Point3D();
            mScreen[p] = new Point3D();
        }

        // Points 1, 2, 3 form the triangle on the back face, the tip at 0.35 * 1.35 = 0.4725;
        // points 0 and 3 are opposite corners of the left side face.
        final float l = X * TIP_BALANCE;
        mModel[0].set(-X, -Y, Z);
        mModel[1].set(-X, -Y, -Z);
        mModel[2].set(l, 0, -Z);
        mModel[3].set(-X, Y, -Z);
        mModel[4].set(-X, Y, Z);
        mModel[5].set(-1, 0, 0);
        mModel[6].set(0, 0, -1);
    }

    public float getPosition() {
        return mPos;
    }

    public void setPosition(final float pos) {
        mPos = pos;
        invalidateSelf();
    }

    @Override
    protected void drawContent(final Canvas canvas, final float x, final float y, final float radius) {
        drawContent(canvas, x, y, radius, SPACE, mContentPaint);
        drawContent(canvas, x, y, radius, -SPACE, mContentPaint);
    }

    @SuppressWarnings("SameParameterValue")
    private void setupContent(final Paint p) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(mForegroundColor);
        p.setAntiAlias(true);
    }

    private void drawContent(final Canvas canvas, final float x, final float y, final float radius, final float z,
            final Paint paint) {
        final Point3D[] a = mModel;
        final Point3D[] b = mScreen;

        // Example: radius 40 gives scale 40 at play and 40 * 1.13 = 45.2 at pause.
        final float scale = radius * lerp(1, PSEUDO_PERSPECTIVE, mPos);
        // Position 0 to 1 maps to 0 to 90 degrees.
        final float angle = mPos * 0.5f * (float) Math.PI;
        final float c = (float) Math.cos(angle);
        final float s = (float) Math.sin(angle);

        for (int count = POINTS + NORMALS, p = 0; p < count; ++p) {
            final Point3D i = a[p];
            final boolean isPoint = p < POINTS;
            final float x0 = isPoint ? i.x * scale : i.x;
            final float y0 = isPoint ? i.y * scale : i.y;
            final float z0 = isPoint ? (i.z + z) * scale : i.z;
            // Rotation about the y axis; at 90 degrees c is 0 and s is 1, so screen x becomes -z0.
            b[p].x = c * x0 - s * z0;
            b[p].y = y0;
            b[p].z = s * x0 + c * z0;
        }

        // Saved so the translate to the center does not leak into later drawing.
        final int count = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(x, y);

        paint.setColor(mForegroundColor);
        // At position 0 this rectangle has zero width; at position 1 with z = SPACE it spans x
        // from -0.24 to -0.08 of the scale, and with z = -SPACE from 0.08 to 0.24.
        canvas.drawRect(b[0].x, b[0].y, b[3].x, b[3].y, paint);

        final Path p = mTmpPath;
        p.rewind();
        p.moveTo(b[1].x, b[1].y);
        p.lineTo(b[2].x, b[2].y);
        p.lineTo(b[3].x, b[3].y);
        p.close();
        p.setFillType(Path.FillType.EVEN_ODD);
        // The rotated back-face normal has z = -cos(angle), so the shade goes from the
        // full-brightness grey at play to 0x80 at pause.
        paint.setColor(normal2Color(-b[6].z));
        canvas.drawPath(p, paint);

        canvas.restoreToCount(count);
    }

    /**
     * Takes the HSV value of the foreground color as a 0 to 255 grey; a white foreground gives 255
     * at z = 1 and 128 at z = 0.
     */
    private int normal2Color(final float z) {
        final int argb;
        {
            final float[] hsv = new float[3];
            Color.colorToHSV(mForegroundColor, hsv);
            argb = (int) (hsv[2] * 0xFF);
        }

        final int w = ilerp(0x80, argb, z);
        return Color.argb(0xFF, w, w, w);
    }

    private static int ilerp(final int a, final int b, final float t) {
        return (int) (a * (1 - t) + b * t);
    }

    private static float lerp(final float a, final float b, final float t) {
        return a * (1 - t) + b * t;
    }

    /**
     * Passes the alpha to the glyph paint as well as to the circle paint.
     */
    @Override
    public void setAlpha(final int alpha) {
        super.setAlpha(alpha);
        mContentPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        super.setColorFilter(cf);
        mContentPaint.setColorFilter(cf);
    }
}
