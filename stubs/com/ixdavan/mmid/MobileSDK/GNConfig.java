// Stand-in for the older mobile recognition SDK's configuration (SDK not available here): the client id, the context and the properties set.
package com.ixdavan.mmid.MobileSDK;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GNConfig {

    final String mClientId;
    final Context mContext;
    private final Map<String, String> mProperties = new HashMap<>();

    private GNConfig(String clientId, Context context) {
        mClientId = clientId;
        mContext = context;
    }

    public static GNConfig init(String clientId, Context context) {
        if (clientId == null || clientId.isEmpty() || context == null) {
            throw new IllegalArgumentException("A client id and a context are needed");
        }
        return new GNConfig(clientId, context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public synchronized void setProperty(String key, String value) {
        mProperties.put(key, value);
    }
}
