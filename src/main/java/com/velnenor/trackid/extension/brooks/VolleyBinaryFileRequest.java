package com.velnenor.trackid.extension.brooks;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.net.HttpURLConnection;

/**
 * Volley request for files.
 */
public class VolleyBinaryFileRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    /**
     * Creates a volley request for a file.
     * @param url The url to send in the request
     * @param listener The response listener.
     * @param errorListener Error Listener.
     */
    public VolleyBinaryFileRequest(String url, Response.Listener<byte[]> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    /**
     * Success only on HTTP 200 with a non-empty body. Anything else, including a null response,
     * becomes a ParseError and goes to the error listener.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        boolean hasRespone = response != null;
        if (hasRespone
                && response.statusCode == HttpURLConnection.HTTP_OK
                && response.data != null && response.data.length > 0) {
            // Cache headers are taken from the response, so the request queue may serve a repeat
            // request from cache.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            return Response.error(new ParseError(response));
        }
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A null listener is allowed; the response is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
