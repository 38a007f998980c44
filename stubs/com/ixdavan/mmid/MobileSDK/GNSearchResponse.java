// Stand-in for the older mobile recognition SDK's search response (SDK not available here): the matched track.
package com.ixdavan.mmid.MobileSDK;

public class GNSearchResponse {

    private final String mTrackId;
    private final String mTrackTitle;
    private final String mArtist;
    private final String mAlbumTitle;
    private final String mAlbumArtist;

    GNSearchResponse(String trackId, String trackTitle, String artist, String albumTitle,
            String albumArtist) {
        mTrackId = trackId;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbumTitle = albumTitle;
        mAlbumArtist = albumArtist;
    }

    public String getTrackId() {
        return mTrackId;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }
}
