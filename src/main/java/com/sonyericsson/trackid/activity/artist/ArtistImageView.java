package com.sonyericsson.trackid.activity.artist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.util.ImageUtil;

/**
 * The Artist Image Holder.
 */
public class ArtistImageView extends TrackIdNetworkImageView {

    private ArtistImageViewListener mListener;

    /**
     * Class constructor.
     * @param context object.
     */
    public ArtistImageView(Context context) {
        super(context);
    }

    /**
     * Class constructor.
     * @param context object.
     * @param attrs object.
     */
    public ArtistImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class constructor.
     * @param context object.
     * @param attrs object.
     * @param defStyle value.
     */
    public ArtistImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set listener.
     * @param listener to listen to size changes.
     */
    public void setListener(ArtistImageViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onImageLoaded(Bitmap bitmap, boolean isImmediate) {
        super.onImageLoaded(bitmap, isImmediate);
        // Runs after super so the new bitmap is already in the view, because the aspect ratio is
        // read back from the view itself.
        resizeViewAccordingToBitmapSize();
    }

    /**
     * Resizes this View according to the size of the Bitmap it has.
     */
    private void resizeViewAccordingToBitmapSize() {
        // Captured before the new params are applied, so the listener gets the pre-resize size;
        // getWidth() keeps the old value until the next layout pass.
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        ViewGroup.LayoutParams newLayoutParams = getNewLayoutParams();
        setLayoutParams(newLayoutParams);
        requestLayout();
        if (mListener != null) {
            mListener.onImageSizeChanged(oldWidth, oldHeight, newLayoutParams.width,
                    newLayoutParams.height);
        }
    }

    /**
     * Figure out what the new layout parameters should be, keeping the current width and scaling
     * the height by the aspect ratio of the bitmap.
     *
     * @return the new layout params to use
     */
    private ViewGroup.LayoutParams getNewLayoutParams() {
        float ratio = getBitmapAspectRatio();

        int width = getWidth();
        int height = (int)(width * ratio);

        // The view's own params object is changed in place and returned, not a copy.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        return layoutParams;
    }

    /**
     * Gets the aspect ratio (height / width) of the bitmap in the image view, if any.
     *
     * @return the aspect ratio to use in this image view, 1 if there is no bitmap
     */
    private float getBitmapAspectRatio() {
        // Height over width, so a 400x300 bitmap gives 0.75 and a square one gives 1.
        float ratio;
        Bitmap bitmap = ImageUtil.getBitmapFromImageView(this);
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            ratio = height / width;
        } else {
            ratio = 1.0f;
        }
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a bitmap is applied, the view is measured square from the offered width, so a 720
        // pixel width gives 720x720. The spec mode is ignored here.
        boolean hasBitmapAlreadyBeenApplied = hasBitmapAlreadyBeenApplied();
        if (hasBitmapAlreadyBeenApplied) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = width;
            setMeasuredDimension(width, height);
        }
    }
}
