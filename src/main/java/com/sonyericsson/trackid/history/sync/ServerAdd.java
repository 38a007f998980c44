package com.sonyericsson.trackid.history.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.sync.json.AddItems;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * Performs asynchronous request to add a Trackid History item to server.
 */
public class ServerAdd {
    private Listener listener;
    private AddItems addItems;
    private HistoryItem historyItem;

    /**
     * Constructor for adding a history item to server.
     * @param historyItem Trackid History item to add to server. Not null
     * @param listener To notify when complete. Can be null
     */
    ServerAdd(HistoryItem historyItem, Listener listener) {
        this.listener = listener;
        this.historyItem = historyItem;
    }

    /**
     * Starts the asynchronous operation, Normally the result will be returned
     * in the listener's {@link ServerAdd.Listener#onAddCompleted(HistoryItem, String)}.
     */
    public void execute() {
        Log.d("Adding history item to server: " + historyItem.getTrackName());
        // Kept in a field because the response and error listeners read the server id back from
        // it.
        addItems = new AddItems(historyItem);
        JSONObject jsonObject = addItems.getJsonObject();
        String href = AddItems.getPostHref();
        // Without a body or a post address, nothing is sent and the listener gets a null id
        // synchronously, inside execute().
        if (jsonObject != null && href != null) {
            VolleyDownloader.AcrJsonObjectRequest addItemRequest = new VolleyDownloader.AcrJsonObjectRequest(href, jsonObject,
                    new ResponseListener(), new ErrorListener());
            addItemRequest.setContentSubtype(AddItems.JSON_OBJECT_TYPE);
            VolleyHelper.getQueue().add(addItemRequest);
        } else {
            notifyListener(null);
        }
    }

    private void notifyListener(String serverId) {
        // listener may be null. Then the result is dropped.
        if (listener != null) {
            listener.onAddCompleted(historyItem, serverId);
        }
    }

    /**
     * Interface for ServerAddItem request.
     */
    public interface Listener {
        /**
         * Called when the ServerAdd operation is completed.
         * @param serverId This is the server Id of the item added to server.
         * @param historyItem the HistoryItem to add the serverId to.
         */
        void onAddCompleted(HistoryItem historyItem, String serverId);
    }

    private class ResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            // Index 0 because the request carries a single item.
            String serverId = addItems.getServerId(0);
            Log.d("Added to server " + historyItem.getTrackName() + " id: " + serverId);
            notifyListener(serverId);
        }
    }

    private class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Read only for logging. Any error is reported to the listener as a null id.
            String serverId = addItems.getServerId(0);
            Log.w("Failed to add " + historyItem.getTrackName() + " id: " + serverId);
            logServerErrorCode(error);
            notifyListener(null);
        }

        private void logServerErrorCode(VolleyError error) {
            Log.w(" Volley error: " + error);
            if (error != null && error.networkResponse != null) {
                Log.w("TrackId server error: " + error.networkResponse.statusCode);
            }
        }
    }

}
