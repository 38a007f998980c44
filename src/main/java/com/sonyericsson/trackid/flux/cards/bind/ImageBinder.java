/*
 * Fills a card's image views from the card's JSON item and sizes them. The public entry points
 * pick the foreground or background image view and its JSON object. A shared private bind then
 * uses a packaged drawable by id, or else a URL, and hides the view when neither is usable. Before
 * the image is set, header-image cards get a height computed from the view's width and from the
 * item's aspect ratio or the image's size string. When the width is not known yet, a temporary
 * height is set and the calculation waits for layout. The foreground image's visibility is
 * mirrored onto its image-and-button container.
 */
package com.sonyericsson.trackid.flux.cards.bind;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Drawables;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.ui.components.FluxImageView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBinder {

    /**
     * Same as bind, but height changes are animated; bind without the flag sets heights directly.
     */
    public static void update(View v, JSONObject item,
            FluxImageView.BitmapListener bitmapListener) {
        bind(v, item, bitmapListener, true);
    }

    public static void bind(View v, JSONObject item,
            FluxImageView.BitmapListener bitmapListener) {
        bind(v, item, bitmapListener, false);
    }

    /**
     * If the view is missing, nothing is touched. If the item has no "image" object, getJSONObject
     * throws, and the catch hides both the image and its image_and_button container.
     */
    public static void bind(View v, JSONObject item,
            FluxImageView.BitmapListener bitmapListener, boolean animate) {
        FluxImageView imageView = (FluxImageView) Find.view(v, R.id.image);
        if (imageView != null) {
            JSONObject image;
            try {
                image = item.getJSONObject("image");
                bind(v, item, imageView, image, bitmapListener, animate);
            } catch (JSONException e) {
                imageView.setVisibility(View.GONE);
                ViewUtils.setVisibility(v, R.id.image_and_button, View.GONE);
            }
        }
    }

    /**
     * Unlike the foreground path, a missing "backgroundImage" hides only the background view
     * itself.
     */
    public static void bindBackground(View v, JSONObject item,
            FluxImageView.BitmapListener bitmapListener, boolean animate) {
        FluxImageView imageView = (FluxImageView) Find.view(v, R.id.background_image);
        if (imageView != null) {
            JSONObject image;
            try {
                image = item.getJSONObject("backgroundImage");
                bind(v, item, imageView, image, bitmapListener, animate);
            } catch (JSONException e) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A nonzero "id" that Drawables resolves takes precedence over "url". If the id is 0 or
     * unresolved, a non-empty url is loaded instead, and with neither the view is hidden. Sizing
     * runs before the content is set, so the height is in place before the drawable or bitmap
     * arrives.
     */
    private static void bind(View v, JSONObject item, FluxImageView imageView, JSONObject image,
            FluxImageView.BitmapListener bitmapListener, boolean animate) {
        int viewType = item.optInt("type");
        String url = image.optString("url", null);
        int drawableId = image.optInt("id", 0);
        Drawable drawable = null;
        if (drawableId != 0) {
            drawable = Drawables.get(drawableId, true);
            if (drawable != null) {
                setSizeIfNeeded(imageView, viewType, item, image, animate);
                imageView.setImageDrawable(drawable);
                setVisibility(v, imageView, View.VISIBLE);
                return;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            setSizeIfNeeded(imageView, viewType, item, image, animate);
            imageView.setImageUrl(url, bitmapListener);
            setVisibility(v, imageView, View.VISIBLE);
        } else {
            setVisibility(v, imageView, View.GONE);
        }
    }

    /**
     * Only the view with id image drives the image_and_button container; the background view
     * changes only itself.
     */
    private static void setVisibility(View parent, FluxImageView imageView, int visibility) {
        imageView.setVisibility(visibility);
        if (imageView.getId() == R.id.image) {
            ViewUtils.setVisibility(parent, R.id.image_and_button, visibility);
        }
    }

    /**
     * Centered items keep the height their layout gives. Every other type goes on to setSize,
     * which acts only for header images.
     */
    private static void setSizeIfNeeded(final FluxImageView imageView, final int viewType, JSONObject item, final JSONObject image, boolean animate) {
        switch (viewType) {
            case ViewType.CENTERED_ITEM:
                break;
            default:
                setSize(imageView, viewType, item, image, animate);
                break;
        }
    }

    /**
     * size is read from the image object while aspectRatio is read from the card item. For a
     * header image with neither, a URL in the FigurativeArtCreator scheme is treated as square,
     * and any other URL gets the fixed fallback height. Other view types leave the height
     * unchanged.
     */
    private static void setSize(final FluxImageView imageView, final int viewType, JSONObject item, final JSONObject image, boolean animate) {
        final String size = image.optString("size");
        final String aspectRatio = item.optString("aspectRatio");
        switch (viewType) {
            case ViewType.HEADER_IMAGE:
                if (TextUtils.isEmpty(size) && TextUtils.isEmpty(aspectRatio)) {
                    String url = image.optString("url");
                    if (url != null
                            && url.startsWith(FigurativeArtCreator.getProtocolScheme())) {
                        // aspectRatio is empty here, so calculateAndSetDimens splits the "1x1"
                        // size and makes the height equal to the width.
                        calculateAndSetDimensWhenReady(imageView, viewType, "1x1", aspectRatio,
                                animate);
                    } else {
                        int fallbackHeight = (int) Res.dimen(R.dimen.image_fallback_height);
                        ViewUtils.setHeight(imageView, fallbackHeight);
                    }
                } else {
                    calculateAndSetDimensWhenReady(imageView, viewType, size, aspectRatio,
                            animate);
                }
                break;
        }
    }

    private static void calculateAndSetDimensWhenReady(final FluxImageView imageView,
            final int viewType, final String size, final String aspectRatio,
            final boolean animate) {
        // A width of 0 means the view has not been laid out yet, so the real height is computed
        // from the global layout callback once a width exists.
        if (imageView.getWidth() == 0) {
            /** Set a temporary height until the view has a width, otherwise we may end up with
             * cells with different heights if they load their images in different order.
             */
            ViewUtils.addOnGlobalLayoutListener(imageView, new ViewTreeObserver.
                            OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    calculateAndSetDimens(imageView, size, aspectRatio, animate);
                }
            });
            ViewUtils.setHeight(imageView, (int) Screen.getPxFromDp(200.0f));
        } else {
            // With a known width, header images are sized at once; other types wait for the next
            // size change.
            switch (viewType) {
                case ViewType.HEADER_IMAGE:
                    calculateAndSetDimens(imageView, size, aspectRatio, animate);
                    break;
                default:
                    // The listener unregisters itself on its first call, so later size changes,
                    // including the one its own height change causes, do not trigger another
                    // recomputation.
                    imageView.setSizeListener(new FluxImageView.OnSizedChangedListener() {

                        @Override
                        public void onSizeChanged(int w, int h, int oldw, int oldh) {
                            imageView.setSizeListener(null);
                            Log.d(w + " " + oldw);
                            calculateAndSetDimens(imageView, size, aspectRatio, animate);
                        }
                    });
                    // If the resulting layout changes the view's size, the listener above fires
                    // and computes the final height.
                    ViewUtils.setHeight(imageView, ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
            }
        }
    }

    /**
     * Height is the width times source height over source width, with aspectRatio "W:H" preferred
     * over size "WxH". Example: width 1080 and aspectRatio "16:9" give 1080 * 0.5625 = 607.5,
     * truncated to 607. A string that does not split into exactly two parts leaves WRAP_CONTENT.
     * Parts that are not integers make Integer.valueOf throw NumberFormatException.
     */
    private static void calculateAndSetDimens(FluxImageView imageView, String size,
            String aspectRatio, boolean animate) {
        int width = imageView.getWidth();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        String[] dims;
        if (!TextUtils.isEmpty(aspectRatio)) {
            dims = aspectRatio.split(":");
        } else {
            dims = size.split("x");
        }
        if (dims.length == 2) {
            int sourceWidth = Integer.valueOf(dims[0]);
            int sourceHeight = Integer.valueOf(dims[1]);
            height = (int)(width * ((float)sourceHeight / (float)sourceWidth));
        }
        // Stops any animation attached to the view before the new height is applied.
        imageView.clearAnimation();
        // WRAP_CONTENT is negative, so it is never animated, and an unchanged height is also set
        // directly. The observer is notified before the animation begins.
        if (animate && height > 0 && height != imageView.getHeight()) {
            UpdateAnimationObserver.notifyAnimationStart();
            ViewUtils.animateHeight(imageView, height, CardBinder.UPDATE_ANIMATION_DURATION);
        } else {
            ViewUtils.setHeight(imageView, height);
        }
    }

}
