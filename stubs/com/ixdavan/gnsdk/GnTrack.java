// Stand-in for the recognition SDK's track (SDK not available here).
package com.ixdavan.gnsdk;

/**
 * Holds a matched catalogue track; its id is the catalogue entry's id string.
 */
public class GnTrack {

    private final String mGnId;
    private final GnTitle mTitle;
    private final GnArtist mArtist;

    GnTrack(String gnId, String title, String artist) {
        mGnId = gnId;
        mTitle = new GnTitle(title);
        mArtist = new GnArtist(artist);
    }

    public String gnId() {
        return mGnId;
    }

    public GnTitle title() {
        return mTitle;
    }

    public GnArtist artist() {
        return mArtist;
    }
}
