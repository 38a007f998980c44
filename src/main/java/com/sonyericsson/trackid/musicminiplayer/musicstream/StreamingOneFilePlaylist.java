package com.sonyericsson.trackid.musicminiplayer.musicstream;

import com.sonyericsson.trackid.flux.data.Args;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

/**
 * A Not so real play-list. Mean to get songs rolling once, and then nothing else.
 */
public class StreamingOneFilePlaylist extends StreamingPlayList {
    // Member variables
    /**
     * The play-list name used for no match.
     */
    public static final String NO_MATCH_PLAYLIST_NAME = "No Match";
    /**
     * Only getCurrentSongObject() and getDetailsArgs() check for null. Every other getter dereferences track
     * directly, so it must be non-null.
     */
    private Track track;
    private String playListName;

    /**
     * Constructor.
     * @param trackToPlay the track to hold one a play-list.
     * @param listName defines the name to be reported to analytics for the "play list name"
     */
    public StreamingOneFilePlaylist(String listName, Track trackToPlay) {
        track = trackToPlay;
        playListName = listName;
    }

    /**
     * Constructor.
     * @param trackToPlay the track to hold one a play-list.
     */
    public StreamingOneFilePlaylist(Track trackToPlay) {
        track = trackToPlay;
        // This is the analytics play-list name used when the caller gives none.
        playListName = "TRACK DETAILS";
    }

    /**
     * Gets href for Spotify
     * @see StreamingPlayList#getCurrentSongHref()
     * @return a Spotify href.
     */
    @Override
    public String getCurrentSongHref() {
        // Only the Spotify preview href is looked up, whatever provider is connected.
        return track.getMusicPreviewHref("spotify");

    }

    @Override
    public Object getCurrentSongObject() {
        return track;
    }

    @Override
    public Args getDetailsArgs() {
        // Returns null when there is no track.
        Args args = null;
        if (track != null) {
            args = Args.forPrediction(track);
        }
        return args;
    }

    @Override
    public int size() {
        // The list always holds exactly one song.
        return 1;
    }

    @Override
    public String getCurrentImageUrl() {
        Link link = track.getImageLink();
        return link != null ? link.href : null;
    }

    @Override
    public String getCurrentSongTitle() {
        return track.trackTitle;
    }

    @Override
    public String getCurrentSongArtist() {
        return track.artist;
    }

    @Override
    public boolean goToNextSong(boolean allowReplay) {
        // There is no other song to move to, so the caller's flag is returned unchanged.
        return allowReplay;
    }

    @Override
    public boolean goToPrevSong() {
        return true;
    }

    @Override
    public String analyticsPlaylistName() {
        return playListName;
    }

}
