package com.sonyericsson.trackid.musicminiplayer.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Skip-forward icon: two equilateral triangles (depth H = 0.26·√3 ≈ 0.45 of the radius, height 2E
 * = 0.52) followed by a bar, filled in the foreground color.
 */
public class NextDrawable extends PlayControlDrawable {
    // horizontal offset of the content, as a ratio of the button radius.
    private static final float H_OFFSET = -0.05f;

    // from the center, the first triangle tip.
    // It is also half height of triangle. It is also half height of bar.
    private static final float E = 0.26f;
    // from the center, the right side triangle tip.
    private static final float H = E * (float) Math.sqrt(3);
    // horizontal distance between the two triangles, and from the center to the bar.
    private static final float DX = H * 0.98f;
    // width of the bar, as a ratio of the radius.
    private static final float BAR_WIDTH = 0.095f;

    private final Paint mContentPaint = new Paint();
    private final Path mTmpPath = new Path();

    public NextDrawable(final Context context) {
        super(context);
        setupContent(mContentPaint);
    }

    @SuppressWarnings("SameParameterValue")
    private void setupContent(final Paint p) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(mForegroundColor);
        p.setAntiAlias(true);
    }

    @Override
    protected void drawContent(final Canvas canvas, final float x, final float y, final float radius) {
        // The shifted center is truncated to a whole pixel; with radius 40 it moves 2 px left.
        drawContent(canvas, (int) (x + H_OFFSET * radius), y, radius, mContentPaint);
    }

    private void drawContent(final Canvas canvas, final float x, final float y, final float radius, final Paint paint) {
        final Path p = mTmpPath;
        final float size = radius;

        p.rewind();
        p.moveTo(x, y - E * size);
        p.lineTo(x + H * size, y);
        p.lineTo(x, y + E * size);
        p.close();
        p.setFillType(Path.FillType.EVEN_ODD);

        // The two translations cancel out, so the first triangle lands DX left of x and the second
        // at x. The bar, drawn untranslated, starts DX right of x, just inside the second tip (DX
        // ≈ 0.441 vs H ≈ 0.450).
        canvas.translate((int) (-DX * size), 0);
        canvas.drawPath(p, paint);

        canvas.translate((int) (DX * size), 0);
        canvas.drawPath(p, paint);

        canvas.drawRect(x + DX * size, y - E * size, x + (DX + BAR_WIDTH) * size, y + E * size, paint);
    }
}
