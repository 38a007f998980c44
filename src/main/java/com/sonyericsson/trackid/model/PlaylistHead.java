package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * Container for information about the Playlists themselves.
 */
public class PlaylistHead extends JsonEntityWithLinks {

    /**
     * The id of the playlist.
     */
    public String id;

    /**
     * The provider of the playlist.
     */
    public String provider;

    /**
     * The name of the playlist. Ex: "Top 50".
     */
    public String name;

    /**
     * The time stamp of when the playlist was last updated or created.
     */
    public long lastUpdated;

    /**
     * The description of the playlist.
     */
    public String description;

    /**
     * The parameters to access the streaming of the playlist.
     */
    public ProviderParameters streaming;

    /**
     * A list of artist names in the playlist. Ex: Queen, Miles Davis.
     */
    public List<String> artists;

    /**
     * How many followers the playlist has on the server.
     */
    public int followers;

}
