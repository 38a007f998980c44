// Stand-in for the Wear data layer (Google Play services, not available here): the devices paired with this one; no watch is paired here, so none is connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeApi {
    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static class GetConnectedNodesResult {
        private final Status mStatus;
        private final List<Node> mNodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            mStatus = status;
            mNodes = nodes;
        }

        public Status getStatus() {
            return mStatus;
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }

    /** Paired devices now in reach (a watch is a device; none is paired with this one). */
    private final List<Node> mConnected = new CopyOnWriteArrayList<Node>();
    private final List<NodeListener> mListeners = new CopyOnWriteArrayList<NodeListener>();

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(
                    new Status(Wearable.STATUS_NOT_CONNECTED, "client not connected"),
                    new ArrayList<Node>()));
        }
        // Nothing adds to mConnected, so this list is always empty, unlike Play services, which
        // lists the paired devices in reach.
        return new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(new Status(0, null), new ArrayList<Node>(mConnected)));
    }

    /**
     * Kept but never called here; Play services calls them as peers connect and disconnect.
     */
    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return new PendingResult<Status>(new Status(0, null));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        mListeners.remove(listener);
        return new PendingResult<Status>(new Status(0, null));
    }

    boolean isConnected(String nodeId) {
        for (Node node : mConnected) {
            if (node.getId().equals(nodeId)) {
                return true;
            }
        }
        return false;
    }
}
