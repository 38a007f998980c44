/*
 * Media type strings that tell links to different resources apart; Track.getHref, for instance,
 * asks for the full link of type TRACK. Each value is a vendor JSON media type. The flux group
 * shares one common prefix.
 */
package com.velnenor.trackidcommon.rest;

public class Type {
    public static final String SEARCH = "application/com.sony.acr.search+json";
    public static final String ARTIST = "application/com.velnenor.acr.music.artist+json";
    public static final String ALBUM = "application/com.velnenor.acr.music.album+json";
    public static final String TRACK = "application/com.velnenor.acr.music.track+json";
    public static final String PLAYLISTS = "application/com.velnenor.acr.music.playlist.providers+json";
    public static final String ACTIVITY = "application/com.sony.acr.activity-v1+json";
    public static final String NOW = "application/com.velnenor.acr.music.tracks.now+json";
    public static final String TRACK_LIVE = "application/com.velnenor.acr.music.tracks.live+json";
    public static final String TRACK_TRENDINGS = "application/com.velnenor.acr.music.tracks.trending+json";
    public static final String TRACK_NEW = "application/com.velnenor.acr.music.tracks.new+json";
    public static final String UPDATE = "application/com.sony.acr.update+json";
    public static final String COUNTRIES = "application/com.velnenor.acr.countries+json";
    public static final String COUNTRY = "application/com.velnenor.acr.countries.country+json";
    public static final String SDK_CONFIG = "application/com.velnenor.acr.config.sdk+json";
    public static final String USER_ACTIVITY = "application/com.sony.acr.user.activity+json";
    public static final String USER = "application/com.sony.acr.user.profile+json";
    public static final String FLUX_DISCOVERY = "application/com.velnenor.acr.flux.discovery+json";
    /**
     * Not a full type but the prefix that every FLUX_ constant below it starts with;
     * FLUX_DISCOVERY above does not use it.
     */
    public static final String FLUX_CONTEXT = "application/flux/";
    public static final String FLUX_TRACK = "application/flux/com.velnenor.flux.track+json";
    public static final String FLUX_ARTIST = "application/flux/com.velnenor.flux.artist+json";
    public static final String FLUX_ALBUM = "application/flux/com.velnenor.flux.album+json";
    public static final String FLUX_TABS = "application/flux/com.velnenor.flux.tabs+json";
    public static final String FLUX_TAB_HOME = "application/flux/com.velnenor.flux.home+json";
    public static final String FLUX_TAB_DISCOVER = "application/flux/com.velnenor.flux.discover+json";
    public static final String FLUX_TEMPLATE = "application/flux/com.velnenor.flux.templates+json";
    public static final String FLUX_SERVICE_CLOSED = "application/flux/com.velnenor.flux.closed+json";
    public static final String FLUX_SERVICE_CLOSED_MORE = "application/flux/com.velnenor.flux.closed.more+json";
}
