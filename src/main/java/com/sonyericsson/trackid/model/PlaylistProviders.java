package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

/**
 * Contains a list of all the playlist providers
 */
public class PlaylistProviders extends JsonEntity {

    /**
     * The list of providers.
     */
    public List<PlaylistProvider> data;
}
