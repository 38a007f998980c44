/*
 * Holds the app-wide Volley setup behind a lazily created singleton: a memory bitmap cache, a
 * request queue whose network is chosen by URL scheme, and a TrackIdImageLoader tied to both.
 * getInstance builds everything once under the class lock. getQueue and getMemCacheImageLoader go
 * through getInstance, so the first caller pays for the setup. The same object acts as Volley's
 * Oauth2Authenticator by handing token requests to AuthenticationManager.
 */
package com.velnenor.trackidcommon.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Oauth2Authenticator;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ProtocolRouter;
import com.velnenor.trackidcommon.util.RemovedImageCallback;
import com.velnenor.trackidcommon.util.TrackIdNetwork;

import java.io.File;

public class VolleyHelper implements Oauth2Authenticator {

    private static final int GENERAL_CACHE_DISK_USAGE_BYTES = 10 * 1024 * 1024;
    private static final int VOLLEY_THREADS_PER_CORE = 5;
    private static final String DEFAULT_CACHE_DIR = "volley";
    private static VolleyHelper helper = null;
    /**
     * Static, but assigned only by initCache, which the constructor runs once.
     */
    private static ImageLoader.ImageCache  memCache = null;
    private RequestQueue                         queue             = null;
    private TrackIdImageLoader cachedImageLoader;

    private VolleyHelper() {
        // Must run before the loader is built, because the loader reads memCache.
        initCache();
        queue = newRequestQueue();
        cachedImageLoader = new TrackIdImageLoader(queue, memCache);
    }

    /**
     * Synchronizing on the class makes concurrent first calls build a single instance.
     */
    public static VolleyHelper getInstance() {
        synchronized (VolleyHelper.class) {
            if (helper == null) {
                helper = new VolleyHelper();
            }
            return helper;
        }
    }

    public void setRemovedImageCallback(RemovedImageCallback removedImageCallback) {
        cachedImageLoader.setRemovedImageCallback(removedImageCallback);
    }

    /**
     * Returns the field without creating it, so this is null until getInstance or getQueue has run
     * once.
     */
    public static Oauth2Authenticator getAuthenticator() {
        return helper;
    }

    public static RequestQueue getQueue() {
        return getInstance().queue;
    }

    private static RequestQueue newRequestQueue() {
        // Responses are cached on disk in a "volley" folder under the app's cache directory,
        // limited to 10 MiB (10,485,760 bytes).
        File cacheDir = new File(AppContext.get().getCacheDir(), DEFAULT_CACHE_DIR);
        // The router picks a Network by URL scheme: one TrackIdNetwork serves http and https, one
        // FluxNetwork serves flux and fluxs, and FigurativeArtCreator serves its own scheme.
        ProtocolRouter router = new ProtocolRouter();
        Network httpNetwork = new TrackIdNetwork();
        router.addNetworkProtocol("http", httpNetwork);
        router.addNetworkProtocol("https", httpNetwork);

        FigurativeArtCreator figurativeArtCreator = new FigurativeArtCreator();
        router.addNetworkProtocol(FigurativeArtCreator.getProtocolScheme(), figurativeArtCreator);

        FluxNetwork fluxNetwork = new FluxNetwork();
        router.addNetworkProtocol("flux", fluxNetwork);
        router.addNetworkProtocol("fluxs", fluxNetwork);

        final Runtime runtime = Runtime.getRuntime();
        // Five dispatcher threads per processor, so 20 on a 4-core device; 5 is the fallback when
        // no Runtime is available.
        int nbrThreads = VOLLEY_THREADS_PER_CORE;
        if (runtime != null) {
            nbrThreads = VOLLEY_THREADS_PER_CORE * runtime.availableProcessors();
        }
        
        DiskBasedCache generalCache = new DiskBasedCache(cacheDir, GENERAL_CACHE_DISK_USAGE_BYTES);
        RequestQueue queue = new RequestQueue(generalCache, router, nbrThreads);
        // Starting the queue here means requests that callers add are dispatched without further
        // setup.
        queue.start();

        return queue;
    }

    /**
     * For example, a 256 MiB heap limit gives maxMemory 262144 KB and a cache of 32768 KB.
     */
    private static void initCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        memCache = new LruBitmapCache(cacheSize);
    }

    private static class LruBitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> cache;

        public LruBitmapCache(int capacity) {
            cache = new LruCache<String, Bitmap>(capacity) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in KB to match the capacity unit. A 512×512 ARGB_8888 bitmap is
                    // 1048576 bytes, so it counts as 1024, and a 32768 KB cache holds 32 of them
                    // before evicting the least recently used.
                    return value.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    @Override
    public AuthData getAuthData(String url) throws AuthFailureError {
        // Times the call to AuthenticationManager and logs the duration; the result, or any
        // exception, passes through unchanged.
        long start = System.currentTimeMillis();
        AuthData authData = AuthenticationManager.getInstance().getAuthData(url);
        long diff = System.currentTimeMillis() - start;
        Log.d("GetAuthData took " + diff + " ms to complete.");
        return authData;
    }

    @Override
    public void invalidateAuthToken(String url) {
        AuthenticationManager.getInstance().invalidateAuthToken(url);
    }

    public static TrackIdImageLoader getMemCacheImageLoader() {
        return getInstance().cachedImageLoader;
    }
}
