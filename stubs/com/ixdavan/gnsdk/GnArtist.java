// Stand-in for the recognition SDK's artist (SDK not available here).
package com.ixdavan.gnsdk;

public class GnArtist {

    private final GnName mName;

    GnArtist(String name) {
        mName = new GnName(name);
    }

    public GnName name() {
        return mName;
    }
}
