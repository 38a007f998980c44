// Stand-in for the recognition SDK's album (SDK not available here): an album with the matched track.
package com.ixdavan.gnsdk;

public class GnAlbum {

    private final GnTitle mTitle;
    private final GnArtist mArtist;
    private final GnTrack mTrackMatched;

    GnAlbum(String title, String artist, GnTrack trackMatched) {
        mTitle = new GnTitle(title);
        mArtist = new GnArtist(artist);
        mTrackMatched = trackMatched;
    }

    public GnTitle title() {
        return mTitle;
    }

    public GnArtist artist() {
        return mArtist;
    }

    public GnTrack trackMatched() {
        return mTrackMatched;
    }
}
