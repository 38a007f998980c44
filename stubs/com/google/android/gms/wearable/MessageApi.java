// Stand-in for the Wear data layer (Google Play services, not available here): messages to paired devices; a message to a device not in reach fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult {
        private final Status mStatus;
        private final int mRequestId;

        SendMessageResult(Status status, int requestId) {
            mStatus = status;
            mRequestId = requestId;
        }

        public Status getStatus() {
            return mStatus;
        }

        public int getRequestId() {
            return mRequestId;
        }
    }

    /** Request id of a message that was not sent. */
    public static final int UNKNOWN_REQUEST_ID = -1;

    private final AtomicInteger mNextRequestId = new AtomicInteger(1);
    private final List<MessageListener> mListeners = new CopyOnWriteArrayList<MessageListener>();

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        Status status;
        int requestId = UNKNOWN_REQUEST_ID;
        if (client == null || !client.isConnected()) {
            status = new Status(Wearable.STATUS_NOT_CONNECTED, "client not connected");
        } else if (!Wearable.NodeApi.isConnected(nodeId)) {
            status = new Status(Wearable.TARGET_NODE_NOT_CONNECTED, "node " + nodeId
                    + " not connected");
        } else {
            requestId = mNextRequestId.getAndIncrement();
            status = new Status(0, null);
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(status, requestId));
    }

    /**
     * Kept but never called here; Play services calls them for incoming messages.
     */
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return new PendingResult<Status>(new Status(0, null));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.remove(listener);
        return new PendingResult<Status>(new Status(0, null));
    }
}
