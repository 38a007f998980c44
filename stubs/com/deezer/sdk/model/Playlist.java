// Stand-in for the Deezer SDK (not available here): a playlist of the signed-in user.
package com.deezer.sdk.model;

public class Playlist {
    private final long mId;
    private final String mTitle;

    public Playlist(long id, String title) {
        mId = id;
        mTitle = title;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
