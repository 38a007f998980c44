/*
 * Holds a caller-supplied list of Track objects and a current track, treating only tracks with a
 * non-empty Spotify preview href as playable. Navigation moves mCurrentTrack in place. The private
 * directional scan steps from the current track's position in the list, and the public methods
 * fall back to the first or last playable track when that scan finds nothing.
 */
package com.sonyericsson.trackid.musicminiplayer.musicstream;

import android.text.TextUtils;

import com.sonyericsson.trackid.flux.data.Args;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

import java.util.List;

/**
 * A class to manage a list of Track objects
 */
public class StreamingTrackDataPlaylist extends StreamingPlayList {
    private List<Track> mTracksList;
    private Track mCurrentTrack;
    private String mPlayListName;

    public StreamingTrackDataPlaylist(String playListName, List<Track> tracksList,
            Track trackInitial) {
        mTracksList = tracksList;
        mPlayListName = playListName;
        mCurrentTrack = trackInitial;
    }

    @Override
    public Object getCurrentSongObject() {
        return mCurrentTrack;
    }

    Track getCurrentTrack() {
        return mCurrentTrack;
    }

    public String getCurrentSongHref() {
        String href = null;
        if (mCurrentTrack != null) {
            href = mCurrentTrack.getMusicPreviewHref("spotify");
        }
        return href;
    }

    public Args getDetailsArgs() {
        return Args.forPrediction(mCurrentTrack);
    }

    public int size() {
        int size = 0;
        if (mTracksList != null) {
            size = mTracksList.size();
        }
        return size;
    }

    /**
     * Requires a non-null current track; this getter and the title and artist getters do not check
     * for null.
     */
    public String getCurrentImageUrl() {
        Link link = mCurrentTrack.getImageLink();
        return link != null ? link.href : null;
    }

    public String getCurrentSongTitle() {
        return mCurrentTrack.trackTitle;
    }

    public String getCurrentSongArtist() {
        return mCurrentTrack.artist;
    }

    /**
     * Always wraps: when no playable track comes before the current one, it moves to the last
     * playable track.
     */
    public boolean goToPrevSong() {
        boolean res = false;
        String href = goToNextSong(-1);
        if (!TextUtils.isEmpty(href)) {
            res = true;
        } else if (!TextUtils.isEmpty(goToLastItemWithPreview())) {
            res = true;
        }
        return res;
    }

    public boolean goToNextSong(boolean allowReplay) {
        boolean res = false;
        String href = goToNextSong(1);
        if (!TextUtils.isEmpty(href)) {
            res = true;
        } else if (allowReplay && !TextUtils.isEmpty(goToFirstItemWithPreview())) {
            res = true;
        }
        return res;
    }

    public String analyticsPlaylistName() {
        return mPlayListName;
    }

    /**
     * Returns the href of the track it moved to, or null and leaves mCurrentTrack unchanged.
     * indexOf relies on Track equality. If the current track is not in the list, the index is -1,
     * so going forward scans from 0 and going back stops at once, because -2 fails the i >= 0
     * check.
     */
    private String goToNextSong(int direction) {
        String res = null;
        if (mCurrentTrack != null && mTracksList != null) {
            int index = mTracksList.indexOf(mCurrentTrack);
            int loopEnd = mTracksList.size();
            if (direction == -1) {
                loopEnd = -1;
            }
            int i = index + direction;
            while (i != loopEnd && i < mTracksList.size() && i >= 0) {
                Track track = mTracksList.get(i);
                String href = track.getMusicPreviewHref("spotify");
                if (!TextUtils.isEmpty(href)) {
                    res = href;
                    mCurrentTrack = track;
                    break;
                }
                i += direction;
            }
        }
        return res;
    }


    /**
     * Expects a non-null list. It may select the current track again when that track is the only
     * playable one.
     */
    private String goToFirstItemWithPreview() {
        String res = null;
        int i = 0;
        while (i < mTracksList.size()) {
            Track track = mTracksList.get(i);
            String href = track.getMusicPreviewHref("spotify");
            if (!TextUtils.isEmpty(href)) {
                res = href;
                mCurrentTrack = track;
                break;
            }
            i++;
        }
        return res;
    }

    private String goToLastItemWithPreview() {
        String res = null;
        int i = mTracksList.size() - 1;
        while (i >= 0) {
            Track track = mTracksList.get(i);
            String href = track.getMusicPreviewHref("spotify");
            if (!TextUtils.isEmpty(href)) {
                res = href;
                mCurrentTrack = track;
                break;
            }
            i--;
        }
        return res;
    }
}
