/*
 * Shows an image with a blurred copy of it behind, sized to a height from the JSON or a default.
 * When the bitmap arrives, a blur cached in static fields is reused if its URL matches. Otherwise
 * the bitmap is shrunk and blurred asynchronously, or on older platforms replaced by figurative
 * art in the image's dominant color. The cache holds one bitmap shared by all instances, so each
 * new URL evicts the previous blur. unbind hides the background so a recycled card does not show a
 * stale blur.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.Blur;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.color.ColorUtils;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.cards.bind.ImageBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.ui.components.FluxImageView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.VersionHelper;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtDrawer;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONObject;

/**
 * An image card whose background is a blurred copy of the same image.
 * On platforms not higher than Jelly Bean, figurative art based on the
 * image's dominant color is drawn instead of the blur.
 */
public class BlurredImageCard extends GenericCard {

    /**
     * 190 dp converted to pixels, passed to CardBinder.setHeight as the default height.
     */
    private static final int DEFAULT_HEIGHT = (int) Screen.getPxFromDp(190);
    /**
     * Half the screen width minus the card's horizontal edge spacing. For example, a 1080 px
     * screen with 16 px spacing gives 524 px.
     */
    private static final int IMAGE_MAX_WIDTH = (int)
            (Screen.getWidth() / 2 - Res.dimen(R.dimen.card_horizontal_edge_spacing));

    /**
     * A one-entry cache holding the last blurred bitmap and the URL it came from, shared across
     * every instance.
     */
    private static Bitmap sBitmap;
    private static String sUrl;
    private ImageView mBlurredBackground;

    /**
     * Constructor.
     * @param context the context.
     */
    public BlurredImageCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        super.inflateView(root, viewType);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        // The last argument is false here and true in update; together with setImage's flag, this
        // is the only difference between the two paths.
        CardBinder.setHeight(this, jsonObject, DEFAULT_HEIGHT, false);
        setImage(jsonObject, false);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        CardBinder.setHeight(this, jsonObject, DEFAULT_HEIGHT, true);
        setImage(jsonObject, true);
    }

    private void setImage(JSONObject jsonObject, final boolean update) {
        FluxImageView imageView = Find.view(this, R.id.image);
        mBlurredBackground = Find.view(this, R.id.blurred_background);
        imageView.setMaxWidth(IMAGE_MAX_WIDTH);
        ImageBinder.bind(imageView, jsonObject, new FluxImageView.BitmapListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                // Reuse the cached blur when the same image is loaded again
                if (sUrl != null && sUrl.equals(url) && sBitmap != null) {
                    // On update, a cached blur is not applied again, so the background already
                    // shown is kept.
                    if (!update) {
                        mBlurredBackground.setImageBitmap(sBitmap);
                        mBlurredBackground.setAlpha(1.0f);
                    }
                } else {
                    // The cache is cleared and the URL recorded before the new blur finishes.
                    // Another card loading this URL in the meantime finds no bitmap and blurs
                    // again rather than reusing a mismatched one.
                    sBitmap = null;
                    sUrl = url;
                    prepareBlur(bitmap);
                }
            }
        });
        ImageBinder.bindBackground(this, jsonObject, null, update);
    }

    private void prepareBlur(Bitmap bitmap) {
        if (bitmap != null) {
            if (VersionHelper.isHigherThanJellyBean()) {
                setupBlurredBackground(bitmap);
            } else {
                fallbackToFigartInBackground(bitmap);
            }
        }
    }

    private void fallbackToFigartInBackground(Bitmap bitmap) {
        if (bitmap != null) {
            // A null dominant color leaves the background untouched.
            Integer dominantColor = ColorPicker.getDominantColorRgbInt(bitmap);
            if (dominantColor != null) {
                String hexColor = ColorUtils.getHexColor(dominantColor);
                int artSize = Screen.getWidth();
                // The art is a square as wide as the screen.
                mBlurredBackground.setImageBitmap(FigurativeArtDrawer.createImage(artSize, artSize, "#*", hexColor));
                mBlurredBackground.setAlpha(1.0f);
            }
        }
    }

    private void setupBlurredBackground(Bitmap bitmap) {
        if (bitmap != null) {
            // Each side is scaled to 15% before blurring, so 800×600 becomes 120×90, which shrinks
            // the work the blur has to do.
            int newWidth = (int) (bitmap.getWidth() * 0.15f);
            int newHeight = (int) (bitmap.getHeight() * 0.15f);
            final float blurRadius = 8;
            // Captures the URL this blur belongs to. The result is cached only if no newer URL has
            // replaced sUrl by the time the blur returns.
            final String blurUrl = sUrl;
            Blur.blur(bitmap, newWidth, newHeight, blurRadius, new Blur.Listener() {
                @Override
                public void onBlurredBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        if (TextUtils.equals(sUrl, blurUrl)) {
                            sBitmap = bitmap;
                        }
                        // The view gets the blurred bitmap even when a newer URL kept it out of
                        // the cache.
                        mBlurredBackground.setImageBitmap(bitmap);
                        Animation fadeIn = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                super.applyTransformation(interpolatedTime, t);
                                // Alpha follows the animation progress from 0 to 1 over the 250 ms
                                // duration.
                                mBlurredBackground.setAlpha(interpolatedTime);
                            }
                        };
                        fadeIn.setDuration(250);
                        mBlurredBackground.startAnimation(fadeIn);
                    }
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Resetting alpha hides the old blur until the next bitmap arrives. The cache path sets
        // alpha back to 1 directly, while fresh blurs fade in.
        mBlurredBackground.setAlpha(0.0f);
        super.unbind();
    }

}
