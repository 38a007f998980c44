package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * Container for multiple {@link com.sonyericsson.trackid.model.PlaylistHead}s
 */
public class Playlists extends JsonEntityWithLinks {

    /*
     * The list of playlist heads.
     */
    public List<PlaylistHead> data;
}
