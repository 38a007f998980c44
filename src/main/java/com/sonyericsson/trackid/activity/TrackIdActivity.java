package com.sonyericsson.trackid.activity;

import com.android.volley.toolbox.ImageLoader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

/**
 * Base activity of the older screens: a {@link BaseActivity} that also loads images through the
 * app's memory-cached image loader.
 */
public class TrackIdActivity extends BaseActivity {

    /**
     * Loads an image, from the memory cache when it holds it, else from the network.
     *
     * @param href the image's URL.
     * @param listener gets the image (at once when it is cached) or the error.
     * @return the request's container, which can cancel it.
     */
    public ImageLoader.ImageContainer loadCachedImage(String href, ImageLoader.ImageListener listener) {
        return VolleyHelper.getMemCacheImageLoader().get(href, listener);
    }
}
