/*
 * Defines what the player asks of any playlist: the current item's preview href, object, details
 * args, title, artist and image, plus the item count, next and previous navigation, and an
 * analytics name. getCurrentId returns null unless a subclass overrides it.
 */
package com.sonyericsson.trackid.musicminiplayer.musicstream;

import com.sonyericsson.trackid.flux.data.Args;

/**
 * A parent class to manage different lists of Track/HistoryItem objects
 */
public abstract class StreamingPlayList {

    public abstract String getCurrentSongHref();

    public abstract Object getCurrentSongObject();

    public abstract Args getDetailsArgs();

    public abstract int size();

    public abstract boolean goToNextSong(boolean allowReplay);

    public abstract boolean goToPrevSong();

    public abstract String getCurrentImageUrl();

    public abstract String getCurrentSongTitle();

    public abstract String getCurrentSongArtist();

    public abstract String analyticsPlaylistName();

    public String getCurrentId() {
        return null;
    }
}
