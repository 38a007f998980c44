// Stand-in for the older mobile recognition SDK's result callback (SDK not available here).
package com.ixdavan.mmid.MobileSDK;

public interface GNSearchResultReady {

    void GNResultReady(GNSearchResult result);
}
