package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds the server APIs loaded from the discovery url and static helper getters for them.
 */
public class ServerApiManager {

    // Fields
    private static volatile ServerApis sServerApis;
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Count 1 and never reset. Only a successful bootstrap releases waiters, and further successes
     * have no extra effect. After a failure, waiters block until their own timeout.
     */
    private static CountDownLatch sIsInitializedLatch = new CountDownLatch(1);

    // Servers:
    private static final String STAGE_URL_META_08 = "https://acr-stage.server.example/meta/v0.8/";
    private static final String STAGE_URL_META_08_BYPASS_CDN =
            "http://meta-stage.acr-origin.server.example/meta/v0.8/";

    private static final String DEV_URL_META_08 = "https://acr-dev.server.example/meta/v0.8/";
    private static final String DEV_URL_META_08_NON_SECURE =
            "http://meta-dev.acr-origin.server.example/meta/v0.8/";

    private static final String PRODUCTION_URL_META_08 = "https://acr.server.example/meta/v0.8/";

    // EOL server
    private static final String DEV_URL_EOL_08_NON_SECURE =
            "http://eol-dev.acr-origin.server.example/meta/v0.8/";

    // Load the meta API from this url at startup
    private static String discoveryUrl = PRODUCTION_URL_META_08;


    /**
     * Loads the server APIs from the discovery url. In debug builds a saved server url overrides
     * the default discovery url.
     */
    public static boolean bootstrap() {
        // The saved url override applies only in debug builds. An empty or missing saved value
        // keeps the production url.
        if (Config.debug) {
            Context context = AppContext.get();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.debug_configurations_file_name),
                    Context.MODE_PRIVATE);
            String savedDiscoveryUrl =
                    sharedPref.getString(context.getString(R.string.key_server_url), null);

            if (!TextUtils.isEmpty(savedDiscoveryUrl)) {
                discoveryUrl = savedDiscoveryUrl;
            }
        }

        // A failed download leaves sServerApis null, and this returns false.
        sServerApis = VolleyDownloader.getObjectAndBlock(discoveryUrl, ServerApis.class);

        if (sServerApis != null) {
            // Will allow threads waiting for server api calls to continue.
            sIsInitializedLatch.countDown();
        }
        return sServerApis != null;
    }


    /**
     * Gets the object holding all server urls.
     */
    public static ServerApis getServerApis() {
        synchronized(ServerApiManager.class) {
            return sServerApis;
        }
    }

    /**
     * Requires to be run outside UI thread.
     *
     * @return Null if initialization took too long.
     */
    public static ServerApis getServerApisBlocking() throws InterruptedException {
        // Waits at most 10 seconds and ignores whether the latch opened. On timeout, or before
        // bootstrap succeeds, this returns null.
        sIsInitializedLatch.await(10, TimeUnit.SECONDS);
        return sServerApis;
    }

    /**
     * Used to debug the server url.
     */
    public static String getDiscoveryUrl() {
        return discoveryUrl;
    }

    /**
     * Returns list of server URLs.
     */
    public static List<String> getServerList() {
        // A new list is built on each call, production first, so callers may modify it.
        List<String> serverUrls = new ArrayList<String>();
        serverUrls.add(PRODUCTION_URL_META_08);
        serverUrls.add(STAGE_URL_META_08);
        serverUrls.add(DEV_URL_META_08);
        serverUrls.add(DEV_URL_META_08_NON_SECURE);
        serverUrls.add(STAGE_URL_META_08_BYPASS_CDN);
        serverUrls.add(DEV_URL_EOL_08_NON_SECURE);
        return serverUrls;
    }


    /**
     * Gets the url matching the type argument. Use this method to get the correct url for server
     * operations. You can find available server operations in the {@link ServerApis} class.
     *
     * @param type The type of content. Values can be looked up using constants in
     *             {@link ServerApis}
     * @param parts The thing/id part of the constructed url.
     */
    public static String getUrl(String type, String... parts) {
        ServerApis serverApis = getServerApis();
        String url = null;
        // Null when bootstrap has not succeeded or getUri finds nothing for the type.
        if (serverApis != null) {
            Uri uri = serverApis.getUri(type, parts);
            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }
}
