// Stand-in for the recognition SDK's album iterator (SDK not available here).
package com.ixdavan.gnsdk;

import java.util.Iterator;

public class GnAlbumIterator {

    private final Iterator<GnAlbum> mIterator;

    GnAlbumIterator(Iterator<GnAlbum> iterator) {
        mIterator = iterator;
    }

    public GnAlbum next() {
        return mIterator.next();
    }
}
