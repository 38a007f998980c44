package com.velnenor.trackidcommon.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public final class ImageUtil {

    /**
     * For horizontal crops, the excess is split evenly. For vertical crops, 20% of the excess is
     * cut above and 80% below.
     */
    private static final float CROP_WIDTH_LEFT = 0.5f;
    private static final float CROP_HEIGHT_TOP = 0.2f;

    private ImageUtil() { }

    /**
     * Crops an already existing bitmap into something that fits the proportions of the view
     * it will be displayed in, instead of inflating a new bitmap. The original bitmap is not
     * recycled.
     *
     * @param bitmap The bitmap to crop
     * @param width the width of the view
     * @param height the height of the view
     * @return the cropped bitmap, or the original bitmap if cropping ran out of memory.
     */
    public static Bitmap cropToProportionsNoRecycle(final Bitmap bitmap, final int width, final int height) {

        Bitmap croppedBitmap;
        try {
            croppedBitmap = cropToViewProportions(bitmap, width, height,false);
        } catch (OutOfMemoryError e) {
            // it's okay to use a non-cropped image compared to crashing the app
            croppedBitmap = bitmap;
        }

        return croppedBitmap;
    }

    /**
     * Ratios are height/width. Example: a 100x200 view has ratio 2.0, and a 400x400 bitmap has
     * ratio 1.0, so the width is cropped to 400 / 2.0 = 200, starting at x = (400 - 200) * 0.5 =
     * 100. Equal ratios return the same bitmap.
     */
    private static Bitmap cropToViewProportions(
            final Bitmap bitmap,
            final int viewWidth,
            final int viewHeight, final boolean recycle) {

        final float viewRatio = (float) viewHeight / (float) viewWidth;
        final int bmWidth = bitmap.getWidth();
        final int bmHeight = bitmap.getHeight();
        final float bmRatio = (float) bmHeight / (float) bmWidth;
        Bitmap resultBitmap;
        if (bmRatio > viewRatio) {
            // Example: a 200x100 view (0.5) and a 400x1000 bitmap (2.5) give a new height of 400 *
            // 0.5 = 200 and startY = (1000 - 200) * 0.2 = 160.
            final int newBmHeight = ((int) ((float) bmWidth * viewRatio));

            final int startY = (int) ((float) (bmHeight - newBmHeight) * CROP_HEIGHT_TOP);
            resultBitmap = Bitmap.createBitmap(bitmap, 0, startY, bmWidth, newBmHeight);
            // Recycle only when a new bitmap was made, because createBitmap can return the source
            // itself.
            if (recycle && bitmap != resultBitmap) {
                bitmap.recycle();
            }
        } else if (bmRatio < viewRatio) {
            final int newBmWidth = ((int) ((float) bmHeight / viewRatio));
            final int startX = (int) ((float) (bmWidth - newBmWidth) * CROP_WIDTH_LEFT);
            resultBitmap = Bitmap.createBitmap(bitmap, startX, 0, newBmWidth, bmHeight);
            if (recycle && bitmap != resultBitmap) {
                bitmap.recycle();
            }
        } else {
            resultBitmap = bitmap;
        }
        return resultBitmap;
    }

    /**
     * The first decode reads only the dimensions. The second decodes pixels at the computed sample
     * size.
     */
    public static Bitmap getOptimizedBitmap(Resources res, int resId, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res,resId,options);
        options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth,options.outHeight,reqWidth,reqHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeResource(res,resId,options);
    }

    public static Bitmap getBitmapFromImageView(ImageView imgView){
        Bitmap image = null;
        if(imgView != null) {
            Drawable defaultImage = imgView.getDrawable();
            if (defaultImage instanceof BitmapDrawable) {
                image = ((BitmapDrawable) defaultImage).getBitmap();
            }
        }
        return image;
    }

    /**
     * Doubles while both halved dimensions still exceed the request, so the result is a power of
     * two and the decoded image is never smaller than requested. Example: 2000x1500 for 300x300
     * gives 4, which decodes to 500x375. An image within the request gets 1.
     */
    private static int calculateInSampleSize(int width, int height,int reqWidth, int reqHeight){
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth){
            final int halfHeight = height/2;
            final int halfWidth = width/2;
            while((halfHeight/inSampleSize)>reqHeight && (halfWidth/inSampleSize)>reqWidth){
                inSampleSize *=2;
            }
        }
        return inSampleSize;
    }

    /**
     * Recurses through the tree, detaching background callbacks and recycling background bitmaps.
     * Children of an AdapterView are walked but not removed, since AdapterView does not support
     * removeAllViews.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                final Drawable background = view.getBackground();
                view.getBackground().setCallback(null);
                view.setBackgroundResource(0);
                view.clearAnimation();
                view.destroyDrawingCache();
                BitmapDrawable bm = background instanceof BitmapDrawable ? (BitmapDrawable) background : null;
                if(bm!= null)
                {
                    Bitmap b = bm.getBitmap();
                    if(b != null) {
                        b.recycle();
                    }
                }
            }
            if (view instanceof AdapterView) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * An image listener that shows the default image while loading and on error, and the loaded
     * bitmap when it comes; the view's tag holds the url of the image it shows (null while it
     * shows the default image).
     *
     * @param view the view to show the image in
     * @param defaultImageResId the image shown while loading and on error, 0 for none
     * @return the listener
     */
    public static ImageLoader.ImageListener getDefaultsImageListenerWithTag(final ImageView view,
            final int defaultImageResId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    view.setTag(response.getRequestUrl());
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefault();
            }

            private void showDefault() {
                if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
                view.setTag(null);
            }
        };
    }
}
