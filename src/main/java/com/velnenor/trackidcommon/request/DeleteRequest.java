/*
 * Deletes one activity from the server with a blocking HTTP DELETE, run on the history queue's
 * worker thread. execute queues a Volley delete whose future acts as both its listener and its
 * error listener, then waits on that future for up to 30 seconds. A Volley error or a timeout
 * counts as failure.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Deletes an activity from the server: an HTTP DELETE of its full link. Succeeds when the server
 * answers the delete with success.
 */
public class DeleteRequest extends HistoryRequest {

    private static final String TAG = "DeleteRequest";
    private static final long TIMEOUT_SECONDS = 30;

    private final Link mLink;

    public DeleteRequest(Context context, Link link) {
        super(context);
        mLink = link;
    }

    @Override
    protected boolean execute() {
        boolean success = false;
        // An empty link fails the request without any network call.
        if (!Link.isEmpty(mLink)) {
            RequestFuture<String> future = RequestFuture.newFuture();
            VolleyDownloader.AcrDeleteRequest request =
                    new VolleyDownloader.AcrDeleteRequest(mLink.href, future, future);
            // Tying the future to the request lets a cancel of the future cancel the queued Volley
            // request as well.
            future.setRequest(request);
            VolleyHelper.getQueue().add(request);
            try {
                // This blocks the worker thread until the server answers, an error arrives, or 30
                // seconds pass.
                future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                success = true;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread can still see it; the request
                // then reports failure.
                Thread.currentThread().interrupt();
            } catch (ExecutionException | TimeoutException e) {
                Log.w(TAG, "Delete of " + mLink.href + " failed: " + e);
            }
        }
        return success;
    }
}
