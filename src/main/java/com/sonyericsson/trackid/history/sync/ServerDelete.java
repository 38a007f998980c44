package com.sonyericsson.trackid.history.sync;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

/**
 * Performs an asynchronous request for deleting a Track ID item from the server.
 * The result will be returned in the listener's callback.
 */
class ServerDelete {
    /**
     * A 404 is only logged specially. It still goes out as a normal failure code.
     */
    private static final int HTTP_STATUS_NOT_FOUND = 404;
    private Listener listener;
    private final HistoryItem historyItem;

    /**
     * Constructor for deleting an item from server.
     * @param deleteDbItem Trackid delete database item to remove from the server
     * @param listener Listens to the response from the underlying volley item, so you
     * can be notified when there is success or failure.
     */
    ServerDelete(HistoryItem deleteDbItem, Listener listener) {
        historyItem = deleteDbItem;
        this.listener = listener;
    }

    /**
     * Called when this request should no longer notify the caller in the result callback.
     */
    public void unsetListener() {
        // Only the callback is suppressed. A request already queued still runs.
        listener = null;
    }

    /**
     * Starts the asynchronous operation, Normally the result will be returned
     * in {@link ResponseListener#onResponse(String)} or {@link ErrorListener#onErrorResponse(VolleyError)}.
     * The caller will however not be called if unsetListener() has been called prior to the callback.
     */
    void execute() {
        String serverId = historyItem.getServerId();
        // The activity address is preferred. The profile address with "/activities/" plus the
        // server id is the fallback.
        String href = ServerDelete.getDeleteHref(serverId);
        if (href == null) {
            href = ServerDelete.getHardCodedDeleteHref(serverId);
        }
        Log.d("Deleting item from server " + href);
        if (href != null) {
            VolleyDownloader.AcrDeleteRequest deleteRequest = new VolleyDownloader.AcrDeleteRequest(href,
                    new ResponseListener(), new ErrorListener());
            VolleyHelper.getQueue().add(deleteRequest);
        } else {
            // A 0 code tells HistorySync no HTTP status exists, which stops its delete chain. This
            // call happens synchronously, inside execute().
            notifyFailure(0);
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onItemDeleted(historyItem);
        }
    }

    private void notifyFailure(int serverErrorCode) {
        if (listener != null) {
            listener.onItemDeleteFailed(historyItem, serverErrorCode);
        }
    }

    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Log.d("Deleted item - success. ID: " + historyItem.getServerId());
            notifySuccess();
        }
    }

    private class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.w("Failed to delete from server. Error: " + error + "  " + historyItem.getServerId());
            int serverErrorCode = getServerErrorCode(error);
            if (serverErrorCode == HTTP_STATUS_NOT_FOUND) {
                Log.d("Failed to delete item - 404 code");
            }
            notifyFailure(serverErrorCode);
        }

        private int getServerErrorCode(VolleyError error) {
            // Stays 0 when the error has no network response, for example on timeouts or no
            // connection.
            int serverErrorCode = 0;
            if (error != null && error.networkResponse != null) {
                serverErrorCode = error.networkResponse.statusCode;
            }
            return serverErrorCode;
        }
    }

    /**
     * Interface for notification of server delete operations result.
     */
    interface Listener {
        void onItemDeleted(HistoryItem deleteDbItem);

        void onItemDeleteFailed(HistoryItem deleteDbItem, int serverErrorCode);
    }

    private static String getDeleteHref(String serverItemId) {
        String href = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null) {
            // Used once without parameters, to find the stored user id for this address.
            Uri activityUri = serverApis.getUri("application/com.sony.acr.user.activity+json");
            if (activityUri != null) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                String userId = authenticationManager.getStoredUserId(activityUri.toString());
                // An empty user id yields null, so execute() falls back to the profile address.
                if (!TextUtils.isEmpty(userId)) {
                    String language = ConfigManager.getUserLanguage();
                    Uri uriResult = serverApis.getUri("application/com.sony.acr.user.activity+json", "uid", userId,
                            "aid", serverItemId, "lang", language);
                    if (uriResult != null) {
                        href = uriResult.toString();
                    }
                }
            }
        }
        return href;
    }

    private static String getHardCodedDeleteHref(String serverId) {
        String href = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null) {
            Uri profileUri = serverApis.getUri("application/com.sony.acr.user.profile+json");
            if (profileUri != null) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                String userId = authenticationManager.getStoredUserId(profileUri.toString());
                if (!TextUtils.isEmpty(userId)) {
                    Uri uriResult = serverApis.getUri("application/com.sony.acr.user.profile+json", "uid", userId);
                    if (uriResult != null) {
                        // The path is built by hand here. serverId is appended as is.
                        href = uriResult.toString() + "/activities/" + serverId;
                    }
                }
            }
        }
        return href;
    }
}
