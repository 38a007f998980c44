/*
 * Wraps Volley's ImageLoader so every image request passes through a RelayImageListener. Before
 * forwarding results to the caller's listener, the relay tells the RemovedImageCallback about URLs
 * that answer HTTP 410. All get overloads funnel into the four-argument get, so the relay applies
 * to each request, including the one made by loadImageSynchronously. That method posts its request
 * through ThreadUtils.runOnUiThread and blocks the calling thread on a latch until a bitmap or an
 * error arrives, or 30 seconds pass.
 */
package com.velnenor.trackidcommon.volley;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.RemovedImageCallback;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Image loader class that is wrapped around the Volley ImageLoader class, where specifics
 * for TrackId are added to cater for
 */
public class TrackIdImageLoader extends ImageLoader {

    /**
     * Read each time get builds a relay, so setting it affects only requests made afterwards.
     */
    private RemovedImageCallback removedImageCallback;

    public TrackIdImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    public void setRemovedImageCallback(RemovedImageCallback removedImageCallback) {
        this.removedImageCallback = removedImageCallback;
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
        // The relay captures the callback in force now; a later setRemovedImageCallback does not
        // reach this request.
        RelayImageListener relayImageListener = new RelayImageListener(imageListener, requestUrl, removedImageCallback);
        return super.get(requestUrl, relayImageListener, maxWidth, maxHeight);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener imageListener) {
        // Zero width and height mean no size limit in Volley's ImageLoader, so the image is
        // decoded at full size.
        return get(requestUrl, imageListener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener, Request.Priority requestPriority) {
        // Public Volley's ImageLoader has no priority overload; the request keeps its default
        // priority.
        return get(requestUrl, imageListener, 0, 0);
    }

    /**
     * Returns null when the load fails, the 30-second wait runs out or the wait is interrupted; in
     * each case the holder's current value is returned.
     */
    public Bitmap loadImageSynchronously(final String url) {
        ThreadUtils.raiseExceptionIfMainThread();
        final ParameterHolder<Bitmap> holder = new ParameterHolder<Bitmap>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        loadImageOnUiThread(url, holder, latch);
        try {
            latch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("loadImageSynchronously " + e);
        }
        Log.d("loadImageSynchronously - exit");
        return holder.get();
    }

    private void loadImageOnUiThread(final String url, final ParameterHolder<Bitmap> holder, final CountDownLatch latch) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageListener listener = new ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors release the waiting thread with the holder still null.
                        Log.d("volley downloader errror" + error);
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first answers with a null bitmap when the image is
                        // not cached, so only a non-null bitmap ends the wait; a cache hit counts
                        // down at once.
                        if (response.getBitmap() != null) {
                            Log.d("volley downloader response " + response);
                            Log.d("volley downloader response " + response.getBitmap());
                            holder.set(response.getBitmap());
                            latch.countDown();
                        }
                    }
                };
                get(url, listener, 0, 0);
            }
        });
    }

    /**
     * Class that relays the response to another image listener and can perform some more operations
     */
    private class RelayImageListener implements ImageListener {

        private ImageLoader.ImageListener targetImageListener;
        private String url;
        private RemovedImageCallback removedImageCallback;

        public RelayImageListener(ImageLoader.ImageListener imageListener, String url, RemovedImageCallback removedImageCallback) {
            this.targetImageListener = imageListener;
            this.url = url;
            this.removedImageCallback = removedImageCallback;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isInstant) {
            // A null target is allowed; the relay then acts only on HTTP 410 errors.
            if (targetImageListener != null)
                targetImageListener.onResponse(imageContainer, isInstant);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // HTTP 410 Gone reports the URL as permanently removed before the original listener
            // sees the error; errors without a network response, such as timeouts, skip the
            // callback.
            if (volleyError != null && volleyError.networkResponse != null &&
                    volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_GONE && removedImageCallback != null) {
                removedImageCallback.imageUrlPermanentlyRemoved(url);
            }
            if (targetImageListener != null)
                targetImageListener.onErrorResponse(volleyError);
        }
    }
}
