// Stand-in for the recognition SDK's music id options (SDK not available here).
package com.ixdavan.gnsdk;

public class GnMusicIdOptions {

    volatile boolean mResultSingle;

    public void resultSingle(boolean resultSingle) {
        mResultSingle = resultSingle;
    }
}
