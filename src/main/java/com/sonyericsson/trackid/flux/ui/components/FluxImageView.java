package com.sonyericsson.trackid.flux.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.widget.TrackIdImageView;
import com.velnenor.trackidcommon.volley.VolleyHelper;

/**
 * Image view that loads its bitmap from a url through the memory cached image loader.
 */
public class FluxImageView extends TrackIdImageView {

    /**
     * Interface for getting a notification from the view
     * when a bitmap is loaded.
     */
    public interface BitmapListener {

        /**
         * When bitmap is ready.
         *
         * @param url bitmap url.
         * @param bitmap the bitmap.
         */
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    /**
     * Interface for detecting changes in size during layout process.
     */
    public interface OnSizedChangedListener {

        /**
         * When size changes.
         *
         * @param w new width.
         * @param h new height.
         * @param oldw old width.
         * @param oldh old height.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
    private ImageLoader.ImageContainer mImageContainer;
    private BitmapListener mBitmapListener;
    private String mUrl;
    private OnSizedChangedListener mSizeChangeListener;

    /**
     * Default constructor.
     * @param context the contecxt for the view.
     */
    public FluxImageView(Context context) {
        super(context);
    }

    /**
     * Inflating constructor.
     *
     * @param context the contecxt for the view.
     * @param attrs attributes for the view.
     */
    public FluxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflating constructor.
     *
     * @param context the contecxt for the view.
     * @param attrs attributes for the view.
     * @param defStyle style for this view.
     */
    public FluxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reset view.
     */
    public void reset() {
        // This must run before mImageContainer is cleared, because cancelImageRequest does nothing
        // without a container.
        cancelImageRequest();
        mImageContainer = null;
        mBitmapListener = null;
        mSizeChangeListener = null;
        mUrl = null;
        setImageBitmap(null);
    }

    /**
     * Set a size listener on this view.
     * @param listener the size listener.
     */
    public void setSizeListener(OnSizedChangedListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Set the image url and bitmap listener.
     *
     * @param url
     * @param listener
     */
    public void setImageUrl(String url, BitmapListener listener) {
        mUrl = url;
        mBitmapListener = listener;
        // A null url cancels any pending request but keeps the bitmap already shown.
        if (mUrl != null) {
            loadImage();
        } else {
            cancelImageRequest();
        }
    }

    /**
     * Set the image url and bitmap with one call. The bitmap will be used
     * and no network call will be made.
     *
     * @param url name of the bitmap.
     * @param bitmap the bitmap.
     */
    public void setBitmapForUrl(String url, Bitmap bitmap) {
        mUrl = url;
        setImageBitmap(bitmap);
    }

    private void loadImage() {
        // For the same URL no new request is made. The listener gets the container's current
        // bitmap, which is null if the load has not finished.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                if (mBitmapListener != null) {
                    mBitmapListener.onBitmapLoaded(mUrl, mImageContainer.getBitmap());
                }
                return;
            } else {
                cancelImageRequest();
            }
        }

        ImageLoader imageLoader = VolleyHelper.getMemCacheImageLoader();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Do not do anything here, just wait.
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader calls onResponse right away with a null bitmap on a cache
                // miss. Skipping it keeps the old image until the real bitmap arrives.
                if (response.getBitmap() != null) {
                    FluxImageView.this.onImageLoaded(response.getBitmap(), isImmediate);
                }
            }
        };
        // Zero max width and height ask Volley not to downscale the bitmap.
        mImageContainer = imageLoader.get(mUrl, listener, 0, 0);
    }

    private void cancelImageRequest() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            // The onImageReset hook fires only when a request was actually pending.
            onImageReset();
            mImageContainer = null;
        }
    }

    /**
     * Called when a pending image request is cancelled.
     */
    protected void onImageReset() {

    }

    /**
     * Called when the image is assigned to the view.
     * @param bitmap the bitmap.
     * @param immediate if it should be drawn immediately or not.
     */
    protected void onImageLoaded(Bitmap bitmap, boolean immediate) {
        // Immediate responses come from the memory cache and are shown without a fade.
        if (immediate) {
            setImageBitmap(bitmap);
            // Even if we do not have a fade in the new image, we still need
            // to make sure it is not transparent from a previous fade.
            setAlpha(1f);
        } else {
            fadeInImage(bitmap);
        }
        if (mBitmapListener != null) {
            mBitmapListener.onBitmapLoaded(mUrl, bitmap);
        }
    }

    /**
     * Fade the current image out, and the image you want to fade in.
     *
     * @param bitmap new image.
     */
    protected void fadeInImage(Bitmap bitmap) {
        // With no previous bitmap, the whole view fades from alpha 0 to 1 over the resource
        // duration. Otherwise the old and new bitmaps cross-fade over 700 ms.
        Drawable current = getDrawable();
        BitmapDrawable bitmapOld = current instanceof BitmapDrawable ? (BitmapDrawable) current : null;
        Resources res = getResources();

        if (bitmapOld == null || bitmapOld.getBitmap() == null) {
            int animationDuration = res.getInteger(R
                    .integer.cross_fade_image_views_duration);
            setAlpha(0f);
            setImageBitmap(bitmap);
            animate().alpha(1f).setDuration(animationDuration);
        } else {
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {
            new BitmapDrawable(res, bitmapOld.getBitmap()),
            new BitmapDrawable(res, bitmap)
            });

            setImageDrawable(td);
            td.startTransition(700);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Detaching drops the container but keeps mUrl, so reattaching requests the image again,
        // and a cached image comes back immediately.
        if (mUrl != null) {
            loadImage();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlike cancelImageRequest, this path clears the bitmap and does not call onImageReset.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
