/*
 * Sets up one process-wide Volley stack: a request queue whose network routes each request by URL
 * scheme, a two-directory disk cache, and an image loader backed by an in-memory LRU bitmap cache.
 * initializeVolleyHelper must run before the static getters, which return null until the singleton
 * exists. The same singleton serves as the OAuth2 authenticator, passing each token lookup and
 * invalidation on to AuthenticationManager.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Oauth2Authenticator;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.volley.TrackIdImageLoader;
import com.velnenor.trackidcommon.volley.TwoLayerDiskCache;

import java.io.File;

public class VolleyHelper implements Oauth2Authenticator {

    private static final String LOG_TAG = "TrackId-Common" + VolleyHelper.class.getSimpleName();

    private static RequestQueue queue = null;
    private static VolleyHelper helper = null;
    private static TrackIdImageLoader cachedImageLoader;

    private static ImageLoader.ImageCache memCache;

    private static final String DEFAULT_CACHE_DIR = "volley";
    private static final String DEFAULT_CACHE_DIR_EXTRA = "volleyextra";
    private static final int VOLLEY_THREADS_PER_CORE = 5;

    /**
     * initCache must run before the loader is built because the loader reads memCache, and the
     * queue must exist before it is handed to the loader.
     */
    private VolleyHelper(Context ctx) {
        initCache();
        queue = newRequestQueue(ctx);
        cachedImageLoader = new TrackIdImageLoader(queue, VolleyHelper.memCache);
    }

    public static void initializeVolleyHelper(Context ctx) {
        // Only the first call builds anything; later calls, even with a different Context, leave
        // the existing queue and caches in place.
        if (helper == null) {
            helper = new VolleyHelper(ctx);
        }
    }

    public static VolleyHelper getInstance() {
        return helper;
    }

    public void setRemovedImageCallback(RemovedImageCallback removedImageCallback) {
        cachedImageLoader.setRemovedImageCallback(removedImageCallback);
    }

    public static Oauth2Authenticator getAuthenticator() {
        return helper;
    }

    public static RequestQueue getQueue() {
        return VolleyHelper.queue;
    }

    /**
     * Set up a {@link RequestQueue}.
     */
    private static RequestQueue newRequestQueue(Context context) {
        // Both directories sit under the app cache directory and become the two layers of
        // TwoLayerDiskCache.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        File cacheDirExtra = new File(context.getCacheDir(), DEFAULT_CACHE_DIR_EXTRA);
        ProtocolRouter protocolRouter = new ProtocolRouter();

        Network network = new TrackIdNetwork(context);
        // One TrackIdNetwork instance serves both http and https, while the figurative-art creator
        // handles requests for its own scheme.
        protocolRouter.addNetworkProtocol("http", network);
        protocolRouter.addNetworkProtocol("https", network);

        FigurativeArtCreator figurativeArtCreator = new FigurativeArtCreator(context);
        protocolRouter.addNetworkProtocol(FigurativeArtCreator.getProtocolScheme(), figurativeArtCreator);

        Runtime runTime = Runtime.getRuntime();
        int numThreads = VOLLEY_THREADS_PER_CORE;
        if (runTime != null) {
            // The thread count scales with cores: 4 available processors give 5 * 4 = 20 network
            // threads.
            numThreads *= runTime.availableProcessors();
        }

        RequestQueue queue = new RequestQueue(new TwoLayerDiskCache(cacheDir, cacheDirExtra),
                protocolRouter, numThreads);
        // The queue is started here so requests added through getQueue are dispatched without any
        // further setup.
        queue.start();
        return queue;
    }

    private static void initCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        memCache = new LruBitmapCache(cacheSize);
    }

    @Override
    public AuthData getAuthData(String href) throws AuthFailureError
    {
        // Measures the wall-clock time of the manager lookup, which is then logged at debug level.
        long l = System.currentTimeMillis();
        AuthData result = AuthenticationManager.getInstance().getAuthData(href);
        long diff = System.currentTimeMillis() - l;

        Log.d(LOG_TAG, "GetAuthData took " + diff + " ms to complete.");
        return result;
    }

    /**
     * Tell the Authenticator that the auth token didn't work
     */
    @Override
    public void invalidateAuthToken(String href) {
        AuthenticationManager.getInstance().invalidateAuthToken(href);
    }

    public static ImageLoader getMemCacheImageLoader() {
        return VolleyHelper.cachedImageLoader;
    }

    private static class LruBitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> cache;

        public LruBitmapCache(int size) {
            cache = new LruCache<String, Bitmap>(size) {
                // Size is counted in whole kilobytes to match the KB budget from initCache; a
                // bitmap under 1024 bytes counts as zero.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The cache size will be measured in kilobytes rather
                    // than number of items.
                    return value.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // The cache key is the exact string passed as url, and a miss returns null.
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
