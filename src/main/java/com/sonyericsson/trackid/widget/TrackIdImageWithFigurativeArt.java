package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.trackid.activity.trackdetails.TrackIdDetailsImageView;
import com.sonyericsson.trackid.color.ColorPicker;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Displays a layered combination between a front image and a figurative art image.
 * <p>
 * Intended to be used as a single "image view".
 */
public class TrackIdImageWithFigurativeArt extends FrameLayout {

    private TrackIdDetailsImageView mFrontImageView;
    private TrackIdNetworkImageView mFigurativeArtImageView;

    /**
     * The constructor of a {@link TrackIdImageWithFigurativeArt}.
     *
     * @param context Context to be used.
     */
    public TrackIdImageWithFigurativeArt(Context context) {
        super(context);
    }

    /**
     * The constructor of a {@link TrackIdImageWithFigurativeArt}.
     *
     * @param context Context to be used.
     * @param attrs   {@link AttributeSet} to be used.
     */
    public TrackIdImageWithFigurativeArt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor of a {@link TrackIdImageWithFigurativeArt}.
     *
     * @param context  Context to be used.
     * @param attrs    {@link AttributeSet} to be used.
     * @param defStyle Default style to be used.
     */
    public TrackIdImageWithFigurativeArt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Load and show the image from given {@link Link}.
     *
     * @param imageLink            The {@link Link} for the image to load. Can be null.
     * @param figurativeArtLink    fallback {@link Link} which is used to create figurative
     *                             art from.
     * @param imageAsyncLoadListener the loading listener.
     */
    public void setImageLink(Link imageLink, Link figurativeArtLink,
            final TrackIdNetworkImageView.Listener imageAsyncLoadListener) {
        // The front view must exist before it is loaded. The figurative art check runs after
        // loading starts, so art is built only if the front image has no bitmap at that point.
        createFrontImageView();
        loadFrontImage(imageLink, imageAsyncLoadListener);
        loadFigurativeArtIfNeeded(figurativeArtLink, imageAsyncLoadListener);
    }

    /**
     * Get the {@link TrackIdNetworkImageView} that currently is shown/used.
     *
     * @return the front image view if it has an image, otherwise the figurative art view, which
     * may be null.
     */
    public TrackIdNetworkImageView getCurrentImageView() {
        // This returns null when the front view has no bitmap and no figurative art view has been
        // created.
        return ImageUtil.getBitmapFromImageView(mFrontImageView) != null ?
                mFrontImageView : mFigurativeArtImageView;
    }

    /**
     * Make the Views aware that an Activity transition to that view is taking place.
     * <p>
     * Call this only once in at the beginning of the GUI. Will be propagated to the front image
     * view.
     */
    public void setActivityTransitionAware() {
        // This has no effect before setImageLink, because the front view is created lazily.
        if (mFrontImageView != null) {
            mFrontImageView.setActivityTransitionAware();
        }
    }

    /**
     * Returns the dominant color of the shown figurative art.
     *
     * @return color int representation, or null if no figurative art image is shown
     */
    public Integer getFigurativeArtDominantColor() {
        TrackIdNetworkImageView currentImageView = getCurrentImageView();
        if (currentImageView != null &&
                FigurativeArtCreator.isFigurativeArtLink(currentImageView.getImageLink())) {
            Bitmap bitmap = ImageUtil.getBitmapFromImageView(currentImageView);
            if (bitmap != null) {
                return ColorPicker.getDominantColorRgbInt(bitmap);
            }
        }
        return null;
    }

    private void createFrontImageView() {
        // The view is created once, so repeated setImageLink calls reuse it instead of adding more
        // children.
        if (mFrontImageView == null) {
            mFrontImageView = new TrackIdDetailsImageView(getContext());
            mFrontImageView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            mFrontImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mFrontImageView.setAdjustViewBounds(true);

            addView(mFrontImageView);
        }
    }

    private void loadFrontImage(Link imageLink,
            final TrackIdNetworkImageView.Listener imageAsyncLoadListener) {

        mFrontImageView.setImageLink(
                imageLink, new TrackIdNetworkImageView.Listener() {
                    @Override
                    public void onImageLoaded(TrackIdNetworkImageView imageView) {
                        // The caller's listener is notified before the figurative art fades out.
                        // It may already have been notified once for the figurative art.
                        if (imageAsyncLoadListener != null) {
                            imageAsyncLoadListener.onImageLoaded(imageView);
                        }
                if (mFigurativeArtImageView != null) {
                    mFigurativeArtImageView.fadeOutImageAndSetToGone();
                }
                    }
                });
    }

    private void loadFigurativeArtIfNeeded(Link figurativeArtLink,
            TrackIdNetworkImageView.Listener imageAsyncLoadListener) {

        // The figurative art view is created at most once. A later call with a different link does
        // not rebuild the art.
        if (ImageUtil.getBitmapFromImageView(mFrontImageView) == null &&
                mFigurativeArtImageView == null) {
            createFigurativeArtImageView();
            loadFigurativeArt(figurativeArtLink, imageAsyncLoadListener);
        }
    }

    private void createFigurativeArtImageView() {
        if (mFigurativeArtImageView == null) {
            mFigurativeArtImageView = new TrackIdNetworkImageView(getContext());
            mFigurativeArtImageView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            mFigurativeArtImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mFigurativeArtImageView.setAdjustViewBounds(true);

            // This view is added after the front view, so the FrameLayout draws it on top until it
            // fades out.
            addView(mFigurativeArtImageView);
        }
    }

    private void loadFigurativeArt(Link figurativeArtLink,
            TrackIdNetworkImageView.Listener imageAsyncLoadListener) {

        // A null link or an empty href creates no art, and the listener is not called.
        if (figurativeArtLink != null && !TextUtils.isEmpty(figurativeArtLink.href)) {
            int screenWidth = Screen.getWidth();
            // The art is square at a quarter of the screen width. For example, 1080 gives 270 x
            // 270, which FIT_XY then stretches to the view width.
            int figurativeArtWidthHeight = screenWidth / 4;
            Bitmap figurativeArtBitmap = FigurativeArtCreator.createFigurativeArt(
                    figurativeArtLink.href, figurativeArtWidthHeight, figurativeArtWidthHeight);
            // If art creation returns null, the view stays empty and the listener is not called.
            if (figurativeArtBitmap != null) {
                mFigurativeArtImageView.setBitmapForUrl(figurativeArtLink, figurativeArtBitmap);
                if (imageAsyncLoadListener != null) {
                    imageAsyncLoadListener.onImageLoaded(mFigurativeArtImageView);
                }
            }
        }
    }
}
