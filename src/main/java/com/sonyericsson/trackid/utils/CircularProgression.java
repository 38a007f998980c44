/*
 * Draws a circular progress ring by filling a pie-shaped arc, starting at the twelve o'clock
 * position, with a bitmap texture. When not running, the arc's sweep follows setProgress. Between
 * start and stop, a Timer task runs every 50 ms and the full circle is drawn at the alpha that
 * task supplies. In right-to-left layouts the bitmap is flipped and the arc grows
 * counterclockwise.
 */
package com.sonyericsson.trackid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.config.AppConfig;

import java.util.Timer;

public class CircularProgression extends View {

    private float progress = 0;
    private int max = 100;
    private boolean mirrored = AppConfig.isRightToLeft();
    private Timer timer;
    private ProgressTimerTask progressTask;

    private boolean running = false;

    private Paint paint = new Paint();
    private RectF bounds;

    public CircularProgression(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.record_button_outer_part_with_spinner);
        if (mirrored) {
            Matrix mirrorMatrix = new Matrix();
            // This matrix scales x by -1, mirroring the bitmap horizontally.
            mirrorMatrix.setValues(new float[]{ -1, 0, 0, 0, 1, 0, 0, 0, 1 });
            backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(),
                    backgroundBitmap.getHeight(), mirrorMatrix, true);
        }
        BitmapShader bitmapShader = new BitmapShader(backgroundBitmap,
                Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        paint.setShader(bitmapShader);

        // A placeholder 1 by 1 rectangle is used until onSizeChanged supplies the real size.
        bounds = new RectF(0, 0, 1, 1);
    }

    public void setProgress(float progress) {
        // Zero always resets the arc; any other value can only enlarge it.
        if (progress == 0) {
            this.progress = 0f;
            invalidate();
            return;
        }
        // Converts the value to degrees of the circle: with max 100, a progress of 25 gives 25
        // percent, then 90 degrees.
        float currentProgress = (progress * 100f / max) * 360f / 100f;
        if (currentProgress > this.progress) {
            this.progress = currentProgress;
            invalidate();
        }
    }

    public final void start() {
        if (progressTask != null) {
            progressTask.cancel();
        }
        // A cancelled Timer cannot schedule again, so stop discards it and start creates a new one
        // when needed.
        if (timer == null) {
            timer = new Timer();
        }
        progressTask = new ProgressTimerTask(this);
        timer.schedule(progressTask, 0, 50);
        running = true;
    }

    public final void stop() {
        running = false;
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.set(0, 0, w, h);
    }

    public void setMax(int max) {
        this.max = max;
        setProgress(0);
    }

    public final int getMax() {
        return max;
    }

    protected void onDraw(Canvas canvas) {
        // Draw the spinner
        float sweepAngle = progress;
        if (running && progressTask != null) {
            sweepAngle = 360f;
            paint.setAlpha(progressTask.getAlpha());
        } else {
            paint.setAlpha(255);
        }
        if (mirrored) {
            // The angle 270 is the top of the circle; a negative sweep draws counterclockwise for
            // mirrored layouts.
            canvas.drawArc(bounds, 270f, -1 * sweepAngle, true, paint);
        } else {
            canvas.drawArc(bounds, 270f, sweepAngle, true, paint);
        }

    }

}
