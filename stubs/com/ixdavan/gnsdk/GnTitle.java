// Stand-in for the recognition SDK's title (SDK not available here).
package com.ixdavan.gnsdk;

public class GnTitle {

    private final String mDisplay;

    GnTitle(String display) {
        mDisplay = display;
    }

    public String display() {
        return mDisplay;
    }
}
