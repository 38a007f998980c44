// Stand-in for the recognition SDK's user (SDK not available here): the client the queries are made for.
package com.ixdavan.gnsdk;

public class GnUser {

    final GnUserStore mStore;
    final String mClientId;
    final String mClientTag;
    final String mAppVersion;

    public GnUser(GnUserStore store, String clientId, String clientTag, String appVersion) {
        mStore = store;
        mClientId = clientId;
        mClientTag = clientTag;
        mAppVersion = appVersion;
    }
}
