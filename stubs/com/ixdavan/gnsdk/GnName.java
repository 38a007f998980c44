// Stand-in for the recognition SDK's name (SDK not available here).
package com.ixdavan.gnsdk;

public class GnName {

    private final String mDisplay;

    GnName(String display) {
        mDisplay = display;
    }

    public String display() {
        return mDisplay;
    }
}
