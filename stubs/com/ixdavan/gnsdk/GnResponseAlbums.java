// Stand-in for the recognition SDK's album response (SDK not available here).
package com.ixdavan.gnsdk;

import java.util.List;

public class GnResponseAlbums {

    private final GnAlbumIterable mAlbums;

    GnResponseAlbums(List<GnAlbum> albums) {
        mAlbums = new GnAlbumIterable(albums);
    }

    public long resultCount() {
        return mAlbums.count();
    }

    public GnAlbumIterable albums() {
        return mAlbums;
    }
}
