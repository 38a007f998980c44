/*
 * Walks the shared history from HistoryHolder as a playlist, treating only items with a non-empty
 * preview href as playable. Next and previous scan outward from the current item's index and fall
 * back to the first or last playable item. Every change of the current item, including the one
 * made in the constructor, asks the history to refresh details for up to five items ahead of and
 * behind it, wrapping around the list.
 */
package com.sonyericsson.trackid.musicminiplayer.musicstream;

import android.text.TextUtils;

import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.Link;

/**
 * A class to manage a list of HistoryItem objects
 */
public class StreamingHistoryPlaylist extends StreamingPlayList {
    private HistoryItem mCurrentHistoryItem;

    public StreamingHistoryPlaylist(HistoryItem playListStartItem) {
        setCurrentItem(playListStartItem);
    }

    public HistoryItem getCurrentHistoryItem() {
        return mCurrentHistoryItem;
    }

    public Object getCurrentSongObject() {
            return mCurrentHistoryItem;
        }

    public String getCurrentSongHref() {
            String previewHref = null;
            if (mCurrentHistoryItem != null) {
                previewHref = mCurrentHistoryItem.getPreviewHref();
            }
            return previewHref;
        }

    public Args getDetailsArgs() {
            return Args.forPrediction(mCurrentHistoryItem);
        }

    /**
     * Counts every history entry, including entries with no preview href.
     */
    public int size() {
        return HistoryHolder.getHistory().size();
    }

    public String analyticsPlaylistName() {
        return "History";
    }

    /**
     * With loop set, running off the end wraps to the first playable item. That can be the current
     * item itself when it is the only playable one.
     */
    public boolean goToNextSong(boolean loop) {
        boolean res = false;
        HistoryItem newItem = getNextItem(1);
        if (newItem != null) {
            res = true;
            setCurrentItem(newItem);
        } else if (loop) {
            newItem = getFirstItemWithPreview();
            if (newItem != null) {
                res = true;
                setCurrentItem(newItem);
            }
        }
        return res;
    }

    private void setCurrentItem(HistoryItem newItem) {
        mCurrentHistoryItem = newItem;
        startLoadingHistoryPreviews();
    }

    /**
     * There is no loop flag here: reaching the start always wraps to the last playable item.
     */
    public boolean goToPrevSong() {
        boolean res = false;
        HistoryItem newItem = getNextItem(-1);
        if (newItem != null) {
            res = true;
            setCurrentItem(newItem);
        } else {
            newItem = getLastItemWithPreview();
            if (newItem != null) {
                res = true;
                setCurrentItem(newItem);
            }
        }
        return res;
    }

    public String getCurrentImageUrl() {
            String imageUrl = null;
            if (mCurrentHistoryItem != null) {
                Link imageLink = mCurrentHistoryItem.getImageLink();
                imageUrl = imageLink != null ? imageLink.href : null;
            }
            return imageUrl;
        }

    public String getCurrentSongTitle() {
            String title = null;
            if (mCurrentHistoryItem != null) {
                title = mCurrentHistoryItem.getTrackName();
            }
            return title;
        }

    public String getCurrentSongArtist() {
            String artist = null;
            if (mCurrentHistoryItem != null) {
                artist = mCurrentHistoryItem.getArtistName();
            }
            return artist;
        }

    /**
     * direction is 1 or -1. The scan starts one step past the current index and stops at size or
     * at -1. With five items and the current item at index 1, going forward checks 2, 3 and 4.
     * Returns null when getIndexOf gives a negative index for the current item.
     */
    private HistoryItem getNextItem(int direction) {
        HistoryItem res = null;
        History history = HistoryHolder.getHistory();

        int index = history.getIndexOf(mCurrentHistoryItem);
        int loopEnd = -1;
        if (direction == 1) {
            loopEnd = history.size();
        }
        if (index >= 0) {
            int i = index + direction;
            while (i != loopEnd) {
                HistoryItem item = history.get(i);
                String previewHref = item.getPreviewHref();
                if (!TextUtils.isEmpty(previewHref)) {
                    res = item;
                    break;
                }
                i += direction;
            }
        }
        return res;
    }

    private HistoryItem getFirstItemWithPreview() {
        HistoryItem res = null;
        History history = HistoryHolder.getHistory();

        int i = 0;
        while (i < history.size()) {
            HistoryItem item = history.get(i);
            String previewHref = item.getPreviewHref();
            if (!TextUtils.isEmpty(previewHref)) {
                res = item;
                break;
            }
            i++;
        }
        return res;
    }

    private HistoryItem getLastItemWithPreview() {
        HistoryItem res = null;
        History history = HistoryHolder.getHistory();

        int i = history.size() - 1;
        while (i >= 0) {
            HistoryItem item = history.get(i);
            String previewHref = item.getPreviewHref();
            if (!TextUtils.isEmpty(previewHref)) {
                res = item;
                break;
            }
            i--;
        }
        return res;
    }
    /**
     * Out-of-range indices wrap once by the list size. With three items and the current item at
     * index 2, the forward loop refreshes 2, 0, 1 and 2, then stops at 6, because 6 minus 3 is
     * still out of range. The backward loop refreshes 2, 1, 0, 2 and 1, so some items are
     * refreshed more than once.
     */
    private void startLoadingHistoryPreviews() {
        History history = HistoryHolder.getHistory();
        int initialIndex = history.getIndexOf(mCurrentHistoryItem);
        if (initialIndex >= 0) {
            int loadLimit = 5;
            // Load next 5
            for (int i = initialIndex; i < initialIndex + loadLimit; i++) {
                int index = i;
                if (index >= history.size()) {
                    index -= history.size();
                    if (index >= history.size()) {
                        break;
                    }
                }
                HistoryItem item = history.get(index);
                history.refreshTrackDetails(item);
            }
            // Load previous 5
            for (int i = initialIndex; i > initialIndex - loadLimit; i--) {
                int index = i;
                if (index < 0) {
                    index += history.size();
                    if (index < 0) {
                        break;
                    }
                }
                HistoryItem item = history.get(index);
                history.refreshTrackDetails(item);
            }
        }
    }

}
