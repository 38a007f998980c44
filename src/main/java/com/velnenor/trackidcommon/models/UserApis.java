/*
 * Gson model of a user API entry that holds an id and inherited links, with a blocking fetch and a
 * blocking delete. delete sends an AcrDeleteRequest on the shared queue with one RequestFuture
 * acting as both listeners and waits on it. It then routes the answer or the failure to the
 * private listeners, which only log.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.concurrent.ExecutionException;

public class UserApis extends JsonEntityWithLinks {

    public static final String USER_API_REL_ACTIVITIES_MUSIC = "activities.music";

    /**
     * Compared with the status of a failed delete so the not-found case is logged separately.
     */
    private static final int HTTP_NOT_FOUND = 404;

    public String id;

    public static UserApis fetch(Uri uri) {
        UserApis userApis = null;
        if (uri != null) {
            userApis = VolleyDownloader.getObjectAndBlock(uri.toString(), UserApis.class);
        }
        return userApis;
    }

    /**
     * Sends the delete on the shared request queue and waits for the answer, so it goes out with
     * the user's token before a logout. The outcome is only logged by the listeners below, and
     * callers are never told. Must not run on the main thread.
     */
    public static void delete(Uri uri) {
        if (uri != null) {
            // The same future receives both the success and the error callback, so get() below
            // returns or throws either way.
            RequestFuture<String> answer = RequestFuture.newFuture();
            VolleyDownloader.AcrDeleteRequest deleteReq = new VolleyDownloader.AcrDeleteRequest(uri.toString(),
                    answer, answer);
            VolleyHelper.getQueue().add(deleteReq);
            try {
                // get() waits until the queue delivers; a failure arrives as an ExecutionException
                // that wraps the VolleyError.
                new ResponseListener().onResponse(answer.get());
            } catch (ExecutionException e) {
                new ErrorListener().onErrorResponse((VolleyError) e.getCause());
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread still sees the interrupt;
                // nothing is logged.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Log.d("Deleted item - success: " + response);
        }
    }

    private static class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.w("Failed to delete user from server. Error: " + error);
            if (getServerErrorCode(error) == HTTP_NOT_FOUND) {
                Log.d("Failed to delete item - 404 code");
            }
        }

        /**
         * Gives 0 when there is no error or no network response, as happens with a timeout, so
         * such failures never reach the 404 branch.
         */
        private int getServerErrorCode(VolleyError error) {
            int serverErrCode = 0;
            if (error != null && error.networkResponse != null) {
                serverErrCode = error.networkResponse.statusCode;
            }
            return serverErrCode;
        }
    }
}
