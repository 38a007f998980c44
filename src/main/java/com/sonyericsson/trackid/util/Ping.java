package com.sonyericsson.trackid.util;

import android.net.Uri;

import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.rest.Type;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Warms up the connection to the search server, so the first search does not pay for the name
 * lookup and the connection set-up.
 */
public class Ping {

    private static final int TIMEOUT_MS = 5000;

    private Ping() {
    }

    /**
     * Sends a HEAD request to the host of the search entry point on a background thread. The
     * answer is not used.
     */
    public static void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApis apis = ServerApiManager.getServerApisBlocking();
                    Uri uri = apis != null ? apis.getUri(Type.SEARCH) : null;
                    if (uri != null) {
                        URL url = new URL(uri.getScheme() + "://" + uri.getAuthority() + "/");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("HEAD");
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        connection.getResponseCode();
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.d("Ping failed " + e);
                }
            }
        }).start();
    }
}
