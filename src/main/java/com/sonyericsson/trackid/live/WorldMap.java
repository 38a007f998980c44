/*
 * Holds one map bitmap, optionally rescaled to the display width, plus a bounded list of colored
 * dots, and paints both at the canvas origin. LiveView shares a single instance. It adds a dot
 * when each trail ends and sizes and pans itself from getWidth and getHeight.
 */
package com.sonyericsson.trackid.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import java.util.ArrayList;

/**
 * Draws world map and destinations for live items.
 * 
 * 
 */
public class WorldMap {

    private static final int MAP_RESOURCE = R.drawable.map_grey;
    public static final int MAX_ITEMS = 200;
    /**
     * Dots in insertion order; the oldest is at index 0 and is evicted first.
     */
    private ArrayList<Coordinates> mDots;
    private Bitmap mWorldMap;
    private Paint mPaint;
    private int mCircleSize;

    /**
     * @param scaleToView scale the world map bitmap to the screen width
     */
    public WorldMap(boolean scaleToView) {
        // The bitmap loads first because scaling reads its size. A missing bitmap surfaces as
        // OutOfMemoryError, which LiveView's constructor catches.
        createWorldMapBitmap();
        mDots = new ArrayList<Coordinates>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (scaleToView) {
            // Scaled maps use a 3dp dot, overriding the 4dp set while loading.
            mCircleSize = (int) Screen.getPxFromDp(3);
            final int width = mWorldMap.getWidth();
            final int height = mWorldMap.getHeight();
            final int parentWidth = TrackIdApplication.getAppContext().getResources()
                    .getDisplayMetrics().widthPixels;
            final float ratio = (float) width / height;

            // The height keeps the aspect ratio: a 2000x1000 map on a 1080-pixel-wide display
            // becomes 1080x540. Passing false turns off bilinear filtering.
            mWorldMap = Bitmap.createScaledBitmap(mWorldMap, parentWidth, (int) (parentWidth / ratio),
                    false);
        }

    }

    private void createWorldMapBitmap() {
        BitmapDrawable map = Res.bitmapDrawable(MAP_RESOURCE);
        mWorldMap = map.getBitmap();
        if (mWorldMap == null) {
            throw new OutOfMemoryError("createWorldMapBitmap");
        }
        Log.d("dpi " + Screen.getPxFromDp(1));
        Log.d("screen width " + Screen.getWidth());
        Log.d("map size " + mWorldMap.getWidth() + "x" + mWorldMap.getHeight());

        mCircleSize = (int) Screen.getPxFromDp(4);
    }

    /**
     * Add a dot at destination, dropping the oldest beyond MAX_ITEMS.
     * 
     * @param coordinates the coordinates
     */
    public void addDot(Coordinates coordinates) {
        mDots.add(coordinates);
        // Each addition beyond 200 evicts exactly one dot, so the list never exceeds MAX_ITEMS.
        if (mDots.size() > MAX_ITEMS) {
            mDots.remove(0);
        }
    }

    /**
     * @return the width
     */
    public int getWidth() {

        return mWorldMap.getWidth();
    }

    /**
     * @return the height
     */
    public int getHeight() {

        return mWorldMap.getHeight();
    }

    /**
     * Draw background map. Then draw dots.
     * 
     * @param canvas the canvas
     */
    public void draw(Canvas canvas) {
        if (mWorldMap != null) {
            canvas.drawBitmap(mWorldMap, 0, 0, null);
            // Each dot uses its own color, drawn after the bitmap so it sits on top; a color of 0
            // draws nothing visible.
            for (Coordinates coordinates : mDots) {
                mPaint.setColor(coordinates.color);
                canvas.drawCircle(coordinates.x, coordinates.y, mCircleSize, mPaint);
            }
        }
    }
}
