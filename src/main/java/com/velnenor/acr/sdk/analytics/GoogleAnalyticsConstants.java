/*
 * Holds fixed category, action and label names for Google Analytics events, and a list of music
 * provider names. Of these, the shown code sends CATEGORY_STARTED_FROM, through
 * ApplicationSessionEvents.trackAppStartInitiatedFrom, at 10 percent sampling with a
 * caller-supplied action.
 */
package com.velnenor.acr.sdk.analytics;

/**
 * Constants used for logging events to Google.
 */
public class GoogleAnalyticsConstants {
    // Categories
    public static final String CATEGORY_STARTED_FROM = "STARTED FROM";
    public static final String CATEGORY_CLICK_THROUGH = "CLICK THROUGH";
    /**
     * CATEGORY_CLICK, ACTION_REGION_SELECTED and ACTION_SHARE are lower case while most values are
     * upper case, and values are sent exactly as written.
     */
    public static final String CATEGORY_CLICK = "click";
    public static final String CATEGORY_TRACK_ACTIONS = "TRACK ACTIONS";
    /**
     * "PENDING SEARCH" uses a space, while Constants.AD_PENDING_SEARCH is "PENDING-SEARCH" with a
     * hyphen, so the two strings are not equal.
     */
    public static final String CATEGORY_PENDING_SEARCH = "PENDING SEARCH";
    public static final String CATEGORY_BLACK_LISTED = "BLACK-LISTED";
    public static final String CATEGORY_WHITE_LISTED = "WHITE-LISTED";

    // Actions
    public static final String LYRICS_IN_BROWSER = "LYRICS IN BROWSER";
    /**
     * trackAppStartInitiatedFrom takes its action as a plain String, so nothing at compile time
     * ties these STARTED FROM values to that category.
     */
    public static final String ACTION_STARTED_FROM_WIDGET = "WIDGET";
    public static final String ACTION_STARTED_FROM_EUGENE = "EUGENE";
    public static final String ACTION_STARTED_FROM_RADIO = "FM-RADIO";
    public static final String ACTION_STARTED_FROM_TRACK_URL = "TRACK-URL";
    public static final String ACTION_STARTED_FROM_BROOKS = "BROOKS";
    public static final String ACTION_STARTED_FROM_APPLICATION = "APPLICATION";
    public static final String ACTION_STARTED_FROM_LIVE_KEY = "LIVE-KEY";
    public static final String ACTION_REGION_SELECTED = "region_selected";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_LYRICS = "LYRICS";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String ACTION_PENDING_SEARCH_STARTED = "STARTED";
    public static final String ACTION_PENDING_SEARCH_COMPLETED = "COMPLETED";
    public static final String ACTION_MUSIC_PREVIEW_START = "PRE LISTEN";
    public static final String ACTION_MUSIC_PREVIEW_ERROR = "PRE LISTEN ERROR";

    public static final String ACTION_MUSIC_ADD_TO_PLAYLIST = "ADD TO PLAYLIST";

    // Labels
    public static final String LABEL_PENDING_SEARCH_ITEM_COUNT = "ITEMS";
    public static final String LABEL_PENDING_SEARCH_MATCH_RATE = "MATCH RATE";

    /** Music providers */
    public static final String MUSIC_PROVIDER_NONE = "NONE";
    public static final String MUSIC_PROVIDER_WIMP = "WIMP";
    public static final String MUSIC_PROVIDER_SPOTIFY = "SPOTIFY";
    public static final String MUSIC_PROVIDER_DEEZER = "DEEZER";
    public static final String MUSIC_PROVIDER_TIDAL = "TIDAL";
    public static final String MUSIC_PROVIDER_LINE = "LINE";
    public static final String MUSIC_PROVIDER_RDIO = "RDIO";
    public static final String MUSIC_PROVIDER_SONY_JIVE = "SONYJIVE";
    public static final String MUSIC_PROVIDER_SONOS = "SONOS";
    public static final String MUSIC_PROVIDER_YOUKU = "YOUKU";
    public static final String MUSIC_PROVIDER_YOUTUBE = "YOUTUBE";

    // Spotify
    public static final String SPOTIFY_BACKGROUND_LOGIN_TIMED_OUT = "SPOTIFY BACKGROUND LOGIN TIMED OUT";
}
