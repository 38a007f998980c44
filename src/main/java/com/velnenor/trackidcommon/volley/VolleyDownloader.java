/*
 * Builds Volley requests for JSON and images and sends them through VolleyHelper's shared queue.
 * The JSON request type replaces outgoing headers with a single Date header and can set a vendor
 * JSON content type. It also copies an X-Country-Code response header into ConfigManager before
 * parsing. getObjectAndBlock and postObjectAndBlock park the calling thread on a semaphore until a
 * Volley listener stores the reply in a holder and releases it, then map the JSON to the requested
 * class with Gson. getObjectAsync does the same mapping on the UI thread and hands the result to a
 * DataListener.
 */
package com.velnenor.trackidcommon.volley;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyDownloader {

    private static final int SOCKET_TIMEOUT_MS = 5000;

    /**
     * Image request with its own priority and a DefaultRetryPolicy of 5000 ms, 2 retries and
     * backoff 2. Each retry adds the current timeout times 2, so the attempts wait 5000, 15000 and
     * 45000 ms.
     */
    public static class AcrImageRequest extends ImageRequest {
        private static final float IMAGE_BACKOF_MULT = 2f;
        private static final int IMAGE_TIMEOUT_MS = 5000;
        /**
         * The LOW value is always overwritten by the constructor argument.
         */
        private Request.Priority priority = Request.Priority.LOW;
        private static final int IMAGE_MAX_RETRIES = 2;

        public AcrImageRequest(String url, com.android.volley.Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                Bitmap.Config scaleType, Request.Priority priority, com.android.volley.Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, scaleType, errorListener);
            setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOF_MULT));
            this.priority = priority;
        }

        @Override
        public Priority getPriority() {
            return priority;
        }

    }

    public static class AcrJsonObjectRequest extends JsonObjectRequest {
        private String contentSubtype;

        public AcrJsonObjectRequest(int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener,
                com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public AcrJsonObjectRequest(String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener,
                com.android.volley.Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }

        /**
         * Null or empty keeps JsonObjectRequest's own content type.
         */
        public void setContentSubtype(String contentSubtype) {
            this.contentSubtype = contentSubtype;
        }

        @Override
        public String getBodyContentType() {
            String contentType = super.getBodyContentType();

            if (!TextUtils.isEmpty(contentSubtype)) {
                // For example, the subtype "example" gives "application/example+json;
                // charset=UTF-8".
                contentType = ("application/" + contentSubtype + "+json; charset=UTF-8");
            }

            return contentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A new map is returned, so the request carries only the Date header from here;
            // headers from the superclass are not merged in.
            Map<String, String> headers = new HashMap<String, String>();

            addDateHeader(headers);

            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

            // The country code is taken from the headers before the body is parsed, so it is
            // stored even when parsing then fails.
            if (response != null && !ListUtils.isEmpty(response.headers)) {
                updateCountryCode(response.headers);
            }

            return (response == null) ? null : super.parseNetworkResponse(response);
        }
    }

    /**
     * DELETE whose reply body is delivered as a String; caching is turned off so the reply is not
     * kept in the disk cache.
     */
    public static class AcrDeleteRequest extends StringRequest {
        public AcrDeleteRequest(String href, com.android.volley.Response.Listener<String> stringListener, com.android.volley.Response.ErrorListener errorListener) {
            super(Method.DELETE, href, stringListener, errorListener);
            setShouldCache(false);
        }
    }

    public interface DataListener {
        /**
         * Receives the parsed object, or null when the download failed.
         */
        public void onDataReceived(Object result);
    }

    public static <T> T getObjectAndBlock(String url, final Class<T> theClass) {
        final ParameterHolder<JSONObject> holder = new ParameterHolder<JSONObject>(null);
        ThreadUtils.raiseExceptionIfMainThread();
        // One permit: the first acquire below takes it, so the second blocks until a listener
        // releases it. The holder is written before the release, and the release-acquire pair
        // makes that write visible to this thread.
        final Semaphore sem = new Semaphore(1);
        JsonObjectRequest jsObjRequest;
        // With a null body, this JsonObjectRequest constructor sends a GET.
        jsObjRequest = new AcrJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                holder.set(response);
                sem.release();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                holder.set(null);
                sem.release();
                String message = "VolleyDownloader failed: ";
                if (error.networkResponse != null) {
                    message = "VolleyDownloader failed: StatusCode: " + error.networkResponse.statusCode;
                    // The error body is decoded with the platform default charset.
                    message += "\n" + new String(error.networkResponse.data);
                    message += "\n" + error.getMessage();
                }
                Log.w(message);
            }

        });

        // 5000 ms with one retry and multiplier 1: the retry's timeout grows by 5000 × 1, so the
        // two attempts wait 5000 and 10000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1f);
        jsObjRequest.setRetryPolicy(retryPolicy);

        T objectData = null;
        try {
            // Must come before the add; without it the second acquire would find the permit free
            // and return before the reply.
            sem.acquire();
            VolleyHelper.getQueue().add(jsObjRequest);
            sem.acquire();
            Gson gson = new Gson();
            JSONObject jsonObject = holder.get();
            if (jsonObject != null) {
                // Gson maps the reply's JSON text onto theClass; a failed request leaves
                // objectData null.
                objectData = gson.fromJson(jsonObject.toString(), theClass);
            }
        } catch (InterruptedException e) {
            // On interrupt the method returns null, and the request stays in the queue.
            Log.d("Download was interrupted - most likely this was done due to client trying to cancel this download");
        }
        return objectData;
    }

    /**
     * Posts an object as JSON and blocks until the server answers; the answer is parsed into
     * theClass. Must not run on the UI thread.
     *
     * @param url the url to post to
     * @param dataToSend the object to send, serialized by Gson (it must make a JSON object)
     * @param theClass the class of the object the server answers with
     * @param contentSubtype the subtype of the body's content type ("application/[subtype]+json"),
     *        or null for plain JSON
     * @return the server's answer, or null when the object can't be sent as a JSON object, the
     *         post fails or it is interrupted
     */
    public static <T> T postObjectAndBlock(String url, Object dataToSend, final Class<T> theClass,
            String contentSubtype) {
        ThreadUtils.raiseExceptionIfMainThread();
        JSONObject body;
        try {
            // Gson's output must be a JSON object. A List, for instance, serializes to an array,
            // and a null dataToSend to "null"; JSONObject rejects both with JSONException.
            body = new JSONObject(new Gson().toJson(dataToSend));
        } catch (JSONException e) {
            Log.w("VolleyDownloader could not post " + dataToSend + ": " + e);
            return null;
        }
        final ParameterHolder<JSONObject> holder = new ParameterHolder<JSONObject>(null);
        final Semaphore sem = new Semaphore(1);
        AcrJsonObjectRequest request = new AcrJsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        holder.set(response);
                        sem.release();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        holder.set(null);
                        sem.release();
                        String message = "VolleyDownloader post failed: ";
                        if (error.networkResponse != null) {
                            message += "StatusCode: " + error.networkResponse.statusCode;
                            message += "\n" + new String(error.networkResponse.data);
                            message += "\n" + error.getMessage();
                        }
                        Log.w(message);
                    }
                });
        // Set before the request is queued, because getBodyContentType is read when the request is
        // sent.
        request.setContentSubtype(contentSubtype);

        T objectData = null;
        try {
            // Same semaphore handshake as getObjectAndBlock; no retry policy is set here, so
            // Volley's default applies.
            sem.acquire();
            VolleyHelper.getQueue().add(request);
            sem.acquire();
            JSONObject jsonObject = holder.get();
            if (jsonObject != null) {
                objectData = new Gson().fromJson(jsonObject.toString(), theClass);
            }
        } catch (InterruptedException e) {
            Log.d("Post was interrupted");
        }
        return objectData;
    }

    public static <T> void getObjectAsync(final String url, final Class<T> theClass, final DataListener listener) {
        // A null URL does nothing: no request is made and the listener is never called.
        if (url != null) {

            Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    if (listener != null) {
                        // Gson parsing and the callback both run inside the Runnable given to
                        // ThreadUtils.runOnUiThread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                T resp = gson.fromJson(response.toString(), theClass);
                                listener.onDataReceived(resp);
                            }
                        });
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w("VolleyError - could not download the url: " + url);
                    if (listener != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDataReceived(null);
                            }
                        });
                    }
                }
            };

            final AcrJsonObjectRequest jsObjRequest =
                new AcrJsonObjectRequest(Request.Method.GET, url, null, jsonObjectListener, errorListener);

            // The request keeps Volley's default retry policy and priority; nothing is returned to
            // the caller here.
            VolleyHelper.getQueue().add(jsObjRequest);
        }
    }

    private static void addDateHeader(Map<String, String> headers) {
        if (headers != null) {
            // Puts the current time, formatted by Util.formatDateTimeRfc822, under "Date",
            // replacing any earlier entry.
            headers.put("Date", Util.formatDateTimeRfc822(new Date()));
        }
    }

    private static void updateCountryCode(Map<String, String> headers) {
        if (headers != null) {
            String countryCode = headers.get("X-Country-Code");
            // Null or empty header values leave the stored country code unchanged.
            if (!TextUtils.isEmpty(countryCode)) {
                ConfigManager.setCountryCode(countryCode);
            }
        }
    }
}
