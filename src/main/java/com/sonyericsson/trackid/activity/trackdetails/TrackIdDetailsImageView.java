package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.util.ImageUtil;

/**
 * An image view that fades in a loaded image unless it is applied immediately.
 */
public class TrackIdDetailsImageView extends TrackIdNetworkImageView {

    /** TAG for logging. */
    public static final String TAG = TrackIdDetailsImageView.class.getSimpleName();

    /**
     * Constructor for TrackIdDetailsImageView.
     * @param context the context
     */
    public TrackIdDetailsImageView(Context context) {
        super(context);
    }

    /**
     * Constructor for TrackIdDetailsImageView.
     * @param context the context
     * @param attrs the attribute set.
     */
    public TrackIdDetailsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for TrackIdDetailsImageView.
     * @param context the context
     * @param attrs the attribute set.
     * @param defStyle the defined style
     */
    public TrackIdDetailsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onImageLoaded(final Bitmap bitmap, final boolean calledImmediately) {
        Bitmap bitmapToUse = bitmap;

        // If this is a horizontal banner image, crop it to a square of its height.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmapToUse = ImageUtil.cropToProportionsNoRecycle(bitmap, bitmap.getHeight(),
                    bitmap.getHeight());
        }

        // The fade is used only for a first image that did not arrive immediately. Replacing an
        // existing image or an immediate load skips the animation.
        boolean viewAlreadyHasBitmap = hasBitmapAlreadyBeenApplied();
        if (calledImmediately || viewAlreadyHasBitmap) {
            setImageBitmap(bitmapToUse);
            // Alpha is forced to full opacity because the image is set directly here without the
            // fade.
            setAlpha(1);
        } else {
            // The image has not been applied yet, fade it in:
            fadeInImage(bitmapToUse);
        }
    }
}
