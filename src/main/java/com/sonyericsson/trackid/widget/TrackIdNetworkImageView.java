package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.color.ColorPicker;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.volley.VolleyHelper;

/**
 * Image view that loads the image of a {@link Link} through the memory cached image loader
 * (figurative art links included) and fades it in.
 */
public class TrackIdNetworkImageView extends TrackIdImageView {

    /**
     * Listener for a loaded image.
     */
    public interface Listener {

        /**
         * Called when the image has been set on the view.
         *
         * @param imageView the view.
         */
        void onImageLoaded(TrackIdNetworkImageView imageView);
    }

    private Link mImageLink;
    private Listener mListener;
    private ImageLoader.ImageContainer mImageContainer;
    private ActivityTransitionObserver mTransitionObserver;
    /**
     * A bitmap that arrived while an activity transition was running; it is applied when the
     * transition stops.
     */
    private Bitmap mPendingBitmap;

    public TrackIdNetworkImageView(Context context) {
        super(context);
    }

    public TrackIdNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackIdNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads and shows the image of the link. A null link or href cancels a pending load and keeps
     * the image shown.
     *
     * @param imageLink the link of the image.
     * @param listener notified when the image is set, can be null.
     */
    public void setImageLink(Link imageLink, Listener listener) {
        mImageLink = imageLink;
        mListener = listener;
        cancelImageRequest();
        if (imageLink == null || TextUtils.isEmpty(imageLink.href)) {
            return;
        }
        mImageContainer = VolleyHelper.getMemCacheImageLoader().get(imageLink.href,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Keep what is shown.
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                            boolean isImmediate) {
                        // A cache miss first answers at once with a null bitmap.
                        if (response.getBitmap() != null) {
                            deliver(response.getBitmap(), isImmediate);
                        }
                    }
                }, 0, 0);
    }

    /**
     * @return the link last set, or null.
     */
    public Link getImageLink() {
        return mImageLink;
    }

    /**
     * Shows a bitmap made for the link without loading anything.
     *
     * @param imageLink the link the bitmap belongs to.
     * @param bitmap the bitmap.
     */
    public void setBitmapForUrl(Link imageLink, Bitmap bitmap) {
        cancelImageRequest();
        mImageLink = imageLink;
        mPendingBitmap = null;
        setImageBitmap(bitmap);
    }

    /**
     * Cancels loading and clears link, listener and image, for reuse of the view.
     */
    public void reset() {
        cancelImageRequest();
        mImageLink = null;
        mListener = null;
        mPendingBitmap = null;
        setImageBitmap(null);
    }

    /**
     * Returns the dominant color of the shown image if it is figurative art.
     *
     * @return color int, or null if no figurative art image is shown.
     */
    public Integer getFigurativeArtDominantColor() {
        if (FigurativeArtCreator.isFigurativeArtLink(mImageLink)) {
            return ColorPicker.getDominantColorRgbInt(ImageUtil.getBitmapFromImageView(this));
        }
        return null;
    }

    /**
     * Makes the view hold back loaded images while the enter transition of its activity runs.
     */
    public void setActivityTransitionAware() {
        if (mTransitionObserver == null) {
            mTransitionObserver = new ActivityTransitionObserver(getContext(),
                    new ActivityTransitionObserver.StopObserver() {
                        @Override
                        public void onTransitionStop() {
                            Bitmap bitmap = mPendingBitmap;
                            mPendingBitmap = null;
                            if (bitmap != null) {
                                deliver(bitmap, false);
                            }
                        }
                    });
        }
    }

    /**
     * @return true if the view already shows a bitmap.
     */
    protected boolean hasBitmapAlreadyBeenApplied() {
        return ImageUtil.getBitmapFromImageView(this) != null;
    }

    /**
     * Called when a loaded image is to be shown. Immediate images and replaced images are set at
     * once, a first image is faded in.
     *
     * @param bitmap the bitmap.
     * @param immediate true if it came from the memory cache.
     */
    protected void onImageLoaded(Bitmap bitmap, boolean immediate) {
        if (immediate || hasBitmapAlreadyBeenApplied()) {
            setImageBitmap(bitmap);
            setAlpha(1f);
        } else {
            fadeInImage(bitmap);
        }
    }

    /**
     * Sets the bitmap and fades the view in.
     *
     * @param bitmap the bitmap.
     */
    protected void fadeInImage(Bitmap bitmap) {
        setAlpha(0f);
        setImageBitmap(bitmap);
        animate().alpha(1f).setDuration(
                getResources().getInteger(R.integer.cross_fade_image_views_duration));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTransitionObserver != null) {
            mTransitionObserver.deregisterObserver();
            mTransitionObserver = null;
        }
        super.onDetachedFromWindow();
    }

    private void deliver(Bitmap bitmap, boolean immediate) {
        if (mTransitionObserver != null && mTransitionObserver.isRunningActivityTransition()) {
            mPendingBitmap = bitmap;
            return;
        }
        onImageLoaded(bitmap, immediate);
        if (mListener != null) {
            mListener.onImageLoaded(this);
        }
    }

    private void cancelImageRequest() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }
}
