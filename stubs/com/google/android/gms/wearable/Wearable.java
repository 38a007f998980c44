// Stand-in for the Wear data layer (Google Play services, not available here): the entry to messages, nodes and data items of this device.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();

    /** Status code: the client is not connected. */
    static final int STATUS_NOT_CONNECTED = 4;
    /** Status code: the node a message is sent to is not in reach. */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    /** Node id of this device. */
    static final String LOCAL_NODE_ID = "local";

    private Wearable() {
    }
}
