package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * Represents a playlist provider
 */
public class PlaylistProvider extends JsonEntityWithLinks {

    /**
     * The name of the provider
     */
    public String provider;
}
