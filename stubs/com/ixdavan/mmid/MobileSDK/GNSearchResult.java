// Stand-in for the older mobile recognition SDK's search result (SDK not available here): the best response, none when nothing matched or the search failed.
package com.ixdavan.mmid.MobileSDK;

public class GNSearchResult {

    private final GNSearchResponse mBestResponse;

    GNSearchResult(GNSearchResponse bestResponse) {
        mBestResponse = bestResponse;
    }

    public GNSearchResponse getBestResponse() {
        return mBestResponse;
    }
}
