package com.velnenor.trackidcommon.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a helper class for Volley
 *
 * @param <T>
 *            designates the type of the item thats it should create it after JSON
 */
public class VolleyDownloader<T> {
    private static final String LOG_TAG = "VolleyDownloader";
    private final ObjectReceiver callback;
    private VolleyError error;
    private final RequestQueue queue;

    private JSONObject response = null;

    public static final String HEADER_DATE = "Date";
    public static final String HEADER_X_COUNTRY_CODE = "X-Country-Code";

    /**
     * With this callback you can call the getObjectOnNewThread and wait asynchronously
     * for the call to return.
     */
    public interface ObjectReceiver {
        public void onDataReceived(Object obj);
    }

    /** Constructs this callback object with no receiver. */
    public VolleyDownloader() {
        this(null);
    }

    /**
     * @param callback the receiver of the create object.
     */
    public VolleyDownloader(ObjectReceiver callback) {
        queue = VolleyHelper.getQueue();
        this.callback = callback;
    }

    /**
     * @return the server response in case of error
     */
    public VolleyError getErrorResponse() {
        return error;
    }

    /**
     * This method downloads an Object this method is blocking.
     *
     * @param url
     *            which the object should be download from
     * @param theClass
     *            which should be created
     * @return the create object or null if something went wrong
     */
    public T getObjectAndBlock(String url, Class<T> theClass) {
        return getOrPostObjectAndBlock(url, null, theClass);
    }

    /**
     * With a null body Volley's JsonObjectRequest sends a GET, otherwise a POST.
     */
    public T getOrPostObjectAndBlock(final String url, JSONObject body, final Class<T> theClass) {
        return getOrPostObjectAndBlock(url, body, theClass, null);
    }

    /**
     * Blocks until Volley answers. Volley delivers responses on the main looper, so calling this
     * on the UI thread would wait for a release that can never arrive. A null queue, an error or
     * an interrupt all give null.
     */
    public T getOrPostObjectAndBlock(final String url, JSONObject body,
            final Class<T> theClass, String contentSubtype) {
        T retVal = null;

        // You must NOT call this method from UI-thread as that could lead to a dead lock.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(LOG_TAG, "Do NOT try to run getObjectAndBlock on UI-THREAD."
                    + " This will cause a deadlock when volley tries to return the fetched data on same thread.");
            if (Config.debug) {
                throw new RuntimeException("Do NOT try to run getObjectAndBlock on UI-THREAD."
                        + " This will cause a deadlock when volley tries to return the fetched data on same thread.");
            }
        }

        if (queue != null) {
            // One permit. The caller takes it before queueing, so the second acquire can only pass
            // after a listener releases it.
            final Semaphore sem = new Semaphore(1);

            if (Config.debug && body != null) {
                try {
                    Log.d(LOG_TAG, "Posted Data: " + body.toString(2) + "\n to Url " + url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            AcrJsonObjectRequest request = new AcrJsonObjectRequest(url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Kept on the instance because the waiting thread reads it after the
                            // semaphore wakes it.
                            VolleyDownloader.this.response = response;
                            sem.release();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Cleared so the waiting thread doesn't deserialize a response left
                            // over from an earlier call on this instance.
                            response = null;
                            VolleyDownloader.this.error = error;
                            sem.release();

                            // Just log and make sure we get to execute the
                            // release
                            String msg = "VolleyDownloader failed: ";
                            if (error.networkResponse != null) {
                                msg += "StatusCode: " + error.networkResponse.statusCode;
                                msg += "\n" + new String(error.networkResponse.data);
                                msg += "\n" + error.getMessage();
                            }
                            Log.w(LOG_TAG, msg);
                        }
                    });

            if (!TextUtils.isEmpty(contentSubtype)) {
                request.setContentSubtype(contentSubtype);
            }

            try
            {
                // Taking the permit before queueing means a fast response's release can't be spent
                // ahead of the wait below.
                sem.acquire();
                queue.add(request);
                sem.acquire();
                Gson gson = new Gson();
                if (response != null && gson != null) {
                    // Gson fills only the fields of theClass that match JSON keys and skips the
                    // others.
                    retVal = gson.fromJson(response.toString(), theClass);
                }
            } catch (InterruptedException e) {
                // The queued request is not cancelled, so its listener may still run later and
                // overwrite response.
                Log.d(LOG_TAG, "Download was interrupted - most likely this was done due to client trying to cancel this download");
            }
        }
        return retVal;
    }

    /**
     * This queues a download that creates the object. When done it calls the callback.onDataReceived().
     *
     * @param url
     *            where the object should be downloaded
     * @param theClass
     *            which should be created
     */
    public void getObjectOnNewThread(String url, final Class<T> theClass) {
        if (queue != null && url != null) {
            AcrJsonObjectRequest request = new AcrJsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                T resp = null;

                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    if (gson != null) {
                        this.resp = gson.fromJson(response.toString(), theClass);
                    }
                    if (callback != null) {
                        callback.onDataReceived(this.resp);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyDownloader.this.error = error;
                    // Just so we know error as VolleyError is sometimes obscure.. in
                    // case we have to figure out why this error occurred
                    Log.w(LOG_TAG, "VolleyError - could not download the url: " + url);
                    if (callback != null) {
                        callback.onDataReceived(null);
                    }
                }
            });
            queue.add(request);
        }
    }

    /**
     * This method is what should be used in the UI-thread. Same as getObjectOnNewThread
     * except that the callback is run on the UI-thread. Needed so we don't get errors
     * when doing things on UI after call has returned.
     *
     * @param url where the object should be downloaded
     * @param theClass which should be created
     * @param activity the current activity which is the UI-thread
     */
    public void getObjectOnUiThread(String url, final Class<T> theClass, final Activity activity) {
        if (queue != null && url != null && activity != null) {
            AcrJsonObjectRequest request = new AcrJsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                T resp = null;

                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    if (gson != null) {
                        this.resp = gson.fromJson(response.toString(), theClass);
                    }
                    if (callback != null) {
                        // runOnUiThread runs at once when already on the UI thread and posts
                        // otherwise.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDataReceived(resp);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyDownloader.this.error = error;
                    // Just so we know error as VolleyError is sometimes obscure..
                    // in case we have to figure out why this error occurred
                    Log.w(LOG_TAG, "VolleyError - could not download the url: " + url);
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDataReceived(null);
                            }
                        });
                    }
                }
            });
            queue.add(request);
        }
    }


    /**
     * Do use this for POST requests.
     * @param url the url to post to.
     * @param dataToSend The object to be send. This should be annotated to map to the correct json string.
     * @param theClass The class of the object returned by the server.
     * @return The object returned by the server.
     */
    public T postObjectAndBlock(final String url, Object dataToSend, final Class<T> theClass) {
        return postObjectAndBlock(url, dataToSend, theClass, null);
    }

    /**
     * Do use this for POST requests.
     * @param url the url to post to.
     * @param dataToSend The object to be send. This should be annotated to map to the correct json string.
     * @param theClass The class of the object returned by the server.
     * @return The object returned by the server.
     */
    public T postObjectAndBlock(final String url, Object dataToSend,
            final Class<T> theClass, String contentSubtype)  {
        // The object must serialize to a JSON object. An array, a primitive or null (Gson writes
        // "null") makes the JSONObject constructor throw, and null is returned without sending
        // anything.
        T retVal = null;
        Gson gson = new Gson();
        try {
            String test = gson.toJson(dataToSend);
            JSONObject body = new JSONObject(test);
            retVal = getOrPostObjectAndBlock(url, body, theClass, contentSubtype);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Stamps the current time in RFC 822 form. Every AcrJsonObjectRequest sends it.
     */
    static void addDateHeader(Map<String, String> headers) {
        if (headers != null) {
            headers.put(HEADER_DATE, Util.formatDateTimeRfc822(new Date()));
        }
    }

    /**
     * A missing or empty X-Country-Code header leaves the stored country code unchanged.
     */
    static void updateCountryCode(Map<String, String> headers) {
        if (headers != null) {
            ConfigManager configManager = ConfigManager.getInstance();
            if (configManager != null) {
                String code = headers.get(HEADER_X_COUNTRY_CODE);
                if (!TextUtils.isEmpty(code)) {
                    configManager.setCountryCode(code);
                }
            }
        }
    }

    public static class AcrJsonObjectRequest extends JsonObjectRequest {
        private String contentSubtype;

        private static final String CONTENT_TYPE_SUBTYPE_SUFFIX = "+json";
        private static final String CHARSET_UTF_8  = "UTF-8";
        private static final String CONTENT_TYPE_CHARSET  = "; charset=UTF-8";
        private static final String MEDIA_TYPE_APPLICATION = "application/";
        private static final String MEDIA_SUBTYPE_JSON = "json";

        public AcrJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public AcrJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }

        public void setContentSubtype(String contentSubtype) {
            this.contentSubtype = contentSubtype;
        }

        @Override
        public String getBodyContentType() {
            // Without a subtype Volley's default JSON content type is kept. With the subtype
            // "vnd.example" it becomes "application/vnd.example+json; charset=UTF-8".
            String contentType = super.getBodyContentType();
            if (!TextUtils.isEmpty(contentSubtype)) {
                StringBuilder vendorTree = new StringBuilder();
                vendorTree.append(MEDIA_TYPE_APPLICATION)
                          .append(contentSubtype)
                          .append(CONTENT_TYPE_SUBTYPE_SUFFIX)
                          .append(CONTENT_TYPE_CHARSET);
                contentType = vendorTree.toString();
            }
            return contentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A fresh map each time, so the only header added here is Date.
            Map<String, String> headers = new HashMap<>();
            addDateHeader(headers);
            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // The country code is stored before the body is parsed, so it is updated even when
            // parsing fails. A null response yields null instead of being parsed.
            if (response != null && !ListUtils.isEmpty(response.headers)) {
                updateCountryCode(response.headers);
            }
            return response == null ? null : super.parseNetworkResponse(response);
        }

    }

    public static class AcrDeleteRequest extends StringRequest {

        public AcrDeleteRequest(String href, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.DELETE, href, listener, errorListener);
        }
    }

    public static class AcrImageRequest extends ImageRequest {
        // For image requests we have our custom timeout and max retries
        private static final int IMAGE_TIMEOUT_MS = 5000;
        private static final int IMAGE_MAX_RETRIES = 2;
        private static final float IMAGE_BACKOF_MULT = 2f;

        private Priority priority = Priority.LOW;

        public AcrImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Priority priority, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

            // Under Volley's DefaultRetryPolicy each retry grows the timeout by timeout × 2: 5000
            // ms, then 15000 ms, then 45000 ms across the first try and two retries.
            setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOF_MULT));
            this.priority = priority;
        }


        @Override
        public Priority getPriority() {
            return priority;
        }
    }
}
