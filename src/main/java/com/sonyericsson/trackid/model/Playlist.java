package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Track;

import java.util.List;

/**
 * Container for playlists.
 */
public class Playlist extends JsonEntity {

    /**
     * The head object for the playlist. Contains information such as lastupdated, cover art.
     */
    public PlaylistHead head;

    /**
     * The list of all the tracks in the playlist.
     */
    public List<Track> data;
}
