/*
 * Loads album art into list-row image views through the activity's cached image loading and fades
 * each new bitmap in. A per-instance map, keyed by list position, remembers the fade listener last
 * started for each row. A later response for the same position uses it to tell whether the earlier
 * fade finished. Rows whose fade completed get the bitmap with no new fade. Rows with no record,
 * or with an unfinished fade, are reset to transparent and animated to full opacity over a
 * duration read from resources.
 */
package com.sonyericsson.trackid.activity.artist;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.TrackIdActivity;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into list items
 */
public class ListItemImageViewLoader {

    private static final String TAG = "ListItemImageViewLoader";

    /**
     * Keyed by list position, not by view, so every response for the same position shares one
     * entry. An entry stays after its fade completes.
     */
    private Map<Integer, ImageAnimationListener> mImageAnimationListeners = new HashMap<Integer,
            ImageAnimationListener>();

    /**
     * Loads an image into an ImageView, with tracking listview-position and animation
     * @param activity - the parent activity
     * @param imageViewPositionId - the position in the listview where this image is placed
     * @param imageView - the imageView to put the image in
     * @param href - the uri to load from
     */
    public void loadAlbumArtImage(final TrackIdActivity activity, final int imageViewPositionId,
            final ImageView imageView, final String href) {
        // Both guards log and return without touching the image view, so it keeps whatever it
        // showed before.
        if (activity == null) {
            com.velnenor.trackidcommon.util.Log.e(TAG, "Activity is null, abort load image " +
                    "(loadAlbumArtImage)");
            return;
        }
        if (TextUtils.isEmpty(href)) {
            com.velnenor.trackidcommon.util.Log.e(TAG, "href is null (loadAlbumArtImage)");
            return;
        }
        Resources resources = activity.getResources();
        int crossFadeDuration = resources.getInteger(
                R.integer.cross_fade_image_views_duration);
        ImageLoader.ImageListener fadeInImageListener = getFadeInImageListener(imageViewPositionId,
                imageView, crossFadeDuration);
        // The listener built below goes to the activity's cache loader, and the bitmap arrives in
        // its onResponse.
        activity.loadCachedImage(href, fadeInImageListener);
    }

    private ImageLoader.ImageListener getFadeInImageListener(final int imageViewPositionId,
            final ImageView imageView, final int duration) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(final VolleyError e) {
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean b) {
                Bitmap bitmap = response.getBitmap();
                // A null bitmap leaves the view and the map unchanged.
                if (bitmap == null) {
                    Log.e(TAG, "volley responeded with null bitmap");
                    return;
                }
                imageView.setImageBitmap(bitmap);

                // For example, if a second response comes for position 3 while its fade is still
                // running, the unfinished listener is dropped and a fresh fade starts. If that
                // fade had already ended, the bitmap is set with no fade.
                ImageAnimationListener currentAnimationListener = mImageAnimationListeners
                        .get(imageViewPositionId);
                if (currentAnimationListener != null
                        && !currentAnimationListener.mAnimationCompleted) {
                    currentAnimationListener = null;
                    mImageAnimationListeners.remove(imageViewPositionId);
                }

                if (currentAnimationListener == null) {
                    // Alpha is reset to 0 first so every fade starts from fully transparent.
                    imageView.setAlpha(0f);
                    ImageAnimationListener newAnimationListener = new ImageAnimationListener();
                    imageView.animate()
                            .alpha(1f).setDuration(duration).setListener(newAnimationListener);
                    mImageAnimationListeners.put(imageViewPositionId, newAnimationListener);
                }
            }
        };
    }

    private class ImageAnimationListener implements Animator.AnimatorListener {

        /**
         * Set only in onAnimationEnd. A cancelled fade stays false, so the next response for its
         * position replaces it.
         */
        private boolean mAnimationCompleted = false;

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            mAnimationCompleted = true;
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }
    }
}
