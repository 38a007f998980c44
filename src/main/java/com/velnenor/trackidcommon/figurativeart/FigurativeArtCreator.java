package com.velnenor.trackidcommon.figurativeart;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley network that answers figart URLs with a generated PNG bitmap.
 */
public class FigurativeArtCreator implements Network {
    private static final String MAX_AGE = "604800"; //7 days

    private static final String SCHEME = "figart";

    private static final String FALLBACK_NAME = "dummy";

    /**
     * Written by initSize for each request and copied out under the lock, so they hold no meaning
     * between requests.
     */
    private int mWidth;
    private int mHeight;

    public static String getProtocolScheme() {
        return SCHEME;
    }

    public static String getAlbumArtUrl(String albumName) {
        return albumName != null ? SCHEME + "://" + albumName : SCHEME;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        Log.d("performRequest() " + request.getUrl());
        final int width;
        final int height;
        // Concurrent requests would otherwise overwrite each other's size; copying into locals
        // lets the slow drawing run outside the lock.
        synchronized (this) {
            initSize(request);
            width = mWidth;
            height = mHeight;
        }

        Bitmap bitmap = createFigurativeArt(request.getUrl(), width, height);

        byte[] bytes = createByteArray(bitmap);

        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-transform, max-age=" + MAX_AGE);

        // The body is the PNG bytes and notModified is false, so Volley parses and caches it as a
        // fresh response.
        return new NetworkResponse(HttpURLConnection.HTTP_OK, bytes, headers, false);
    }

    /**
     * Returns null for a null url; otherwise the name and optional color are both parsed from the
     * same url.
     */
    public static Bitmap createFigurativeArt(String url, int width, int height) {
        Bitmap bitmap = null;
        if (url != null) {
            String albumName = getAlbumName(url);
            String color = getDefinedColor(url);
            bitmap = FigurativeArtDrawer.createImage(width, height, albumName, color);
        }

        return bitmap;
    }

    private static String getAlbumName(String url) {
        String albumName = FALLBACK_NAME;
        String[] splits = url.split("://");
        if (splits.length >= 2) {
            albumName = splits[1].split("/")[0];
        }

        return albumName;
    }

    private static String getDefinedColor(String url) {
        String color = null;
        String[] splits = url.split("/#");
        if (splits.length == 2) {
            color = "#" + splits[1];
        }

        return color;
    }

    private void initSize(Request<?> request) throws AuthFailureError {
        // The fields are reset first, so a request without size headers cannot inherit an earlier
        // request's size.
        mHeight = 0;
        mWidth = 0;
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            Log.d("# " + entry.getKey() + ":" + entry.getValue());
            if (entry.getKey().equals("H")) {
                // Header values must be decimal integers, or parseInt throws NumberFormatException
                // out of performRequest.
                mHeight = Integer.parseInt(entry.getValue());
            }
            if (entry.getKey().equals("W")) {
                mWidth = Integer.parseInt(entry.getValue());
            }
        }

        // If either dimension is missing or zero, the result is a square of half the screen width;
        // for example, a 1080-wide screen gives 540x540.
        if (mWidth == 0 || mHeight == 0) {
            mWidth = Screen.getWidth() / 2;
            mHeight = mWidth;
        }
        Log.d("H: " + mHeight + " W: " + mWidth);

    }

    private byte[] createByteArray(Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        return bytes;
    }

    public static boolean isFigurativeArtLink(Link imageLink) {
        return imageLink != null && !TextUtils.isEmpty(imageLink.href) &&
                imageLink.href.startsWith(SCHEME);
    }

}
