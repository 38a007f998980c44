// Stand-in for the recognition SDK's album list (SDK not available here).
package com.ixdavan.gnsdk;

import java.util.List;

public class GnAlbumIterable {

    private final List<GnAlbum> mAlbums;

    GnAlbumIterable(List<GnAlbum> albums) {
        mAlbums = albums;
    }

    public long count() {
        return mAlbums.size();
    }

    public GnAlbumIterator getIterator() {
        return new GnAlbumIterator(mAlbums.iterator());
    }
}
