/*
 * Reports each network transfer's sent and received byte counts to the shared application session
 * events instance.
 */
package com.sonyericsson.trackid;

import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.util.TrackIdNetwork;

/**
 * Used for reporting network usage
 */
public class NetworkDataUsageTracker implements TrackIdNetwork.NetworkTracker {

    @Override
    public void networkDataUsage(final int sentBytes, final int receivedBytes) {
        // Arguments go in received-first, the reverse of this method's parameter order.
        ApplicationSessionEvents.getInstance().increaseNetworkUsage(receivedBytes, sentBytes);
    }
}
