package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Link;

/**
 * Where a user activity was tracked from (for music the album, for TV the channel or programme):
 * stored with the activity in the history database and filled from the server's source.
 */
public class Source {

    public String id;
    public String name;
    public String airingTime;
    public Link fullLink;
    public Link imageLink;
}
