/*
 * Holds public static final String constants, plus one int, naming categories, actions, labels,
 * screens and build types; the class has no methods or state. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it, and a changed value reaches
 * those classes only when they are recompiled. Values are plain text compared verbatim by
 * String.equals, so case, spaces, hyphens and underscores all count: "CREATE FAILURE" and "CREATE
 * FAILED" below are different values.
 */
package com.velnenor.trackidcommon.analytics;

/**
 * Class containing Google analytics used for the tracking of user
 * experiences in the live and off line application.
 */
public class Constants {

    public static final String ADS_CATEGORY_GENERAL = "ADS-GENERAL";
    public static final String ADS_CATEGORY_LATENCY = "ADS-LATENCY";
    public static final String ADS_CATEGORY_RATE = "ADS-RATE";

    public static final String ACTION_IXDAVAN_FAILURE = "CREATE FAILURE";

    public static final String ACTION_IXDAVAN_FAILED_COMMUNICATION_DIALOG = "NO NETWORK DIALOG";
    public static final String ACTION_IXDAVAN_FAILED_COMMUNICATION_DIALOG_AFTER_BUTTON_LABEL =
            "BUTTON";
    public static final String ACTION_IXDAVAN_FAILED_COMMUNICATION_DIALOG_AFTER_BUTTON_PENDING =
            "PENDING";

    public static final String ACTION_IXDAVAN_EXCEPTION = "EXCEPTION";

    public static final String ACTION_IXDAVAN_RETRY_SUCCESS = "RETRY SUCCESS";
    public static final String ACTION_CLEAR_PREDICTION_ERROR = "CLEAR PREDICTION ERROR";
    public static final String ACTION_NOW_PREDICTION_LOAD_TIME = "LOAD TIME";
    public static final String ACTION_NOW_PREDICTION_SUCCESS = "PREDICTION SUCCESS RATE";

    /**
     * The field names say IXDAVAN ID while the values carry other text; anything comparing or
     * displaying them sees only the value, so trace them by value.
     */
    public static final String LABEL_NOW_PREDICTION_IXDAVAN_ID_CORRECT = "CORRECT GNID";
    public static final String LABEL_NOW_PREDICTION_IXDAVAN_ID_INCORRECT = "INCORRECT GNID";


    public static final String ACTION_AUDIO_SOURCE_CREATE_FAILED = "CREATE FAILED";

    /**
     * This value starts with the text of ACTION_AUDIO_SOURCE_CREATE_FAILED, so a startsWith test
     * on "CREATE FAILED" matches both; only exact equality tells them apart.
     */
    public static final String ACTION_AUDIO_SOURCE_CREATE_FAILED_TOTAL  = "CREATE FAILED - RESTART";
    public static final String ACTION_AUDIO_SOURCE_RECREATE_SUCCESS = "RECREATE SUCCESS";
    public static final String ACTION_BOOST_CREATED_FINGERPRINT = "BOOST GAVE FINGERPRINT";

    public static final String CATEGORY_AUDIO_SOURCE = "AUDIO SOURCE";
    public static final String CATEGORY_IXDAVAN = "IXDAVAN";

    public static final String CATEGORY_PLAYLIST_OPEN = "PLAYLIST OPEN";
    public static final String CATEGORY_PLAYLIST_FOLLOW = "PLAYLIST FOLLOW";
    public static final String CATEGORY_PLAYLIST = "PLAYLIST";
    public static final String CATEGORY_MINI_PLAYER = "MINI PLAYER";
    public static final String CATEGORY_ANALYTICS_WARNINGS = "ANALYTICS - WARNINGS";
    public static final String CATEGORY_MATCH_RATE_IXDAVAN = "MATCH RATE - IXDAVAN";
    public static final String CATEGORY_MATCH_RATE_SERVICE = "MATCH RATE - SERVICE";
    public static final String CATEGORY_PERFORMANCE_IXDAVAN = "PERFORMANCE - IXDAVAN";
    public static final String CATEGORY_PERFORMANCE_USER = "PERFORMANCE - USER";
    public static final String CATEGORY_MATCH_VARIOUS_ARTISTS = "MATCH-VARIOUS-ARTISTS";
    /**
     * Ends with a hyphen, and CATEGORY_MATCH_RETRY_TRACK begins with it: "MATCH-RETRY-" + "TRACK"
     * equals that constant's value, so text joined onto this one can collide with it.
     */
    public static final String CATEGORY_MATCH_RETRY = "MATCH-RETRY-";
    public static final String CATEGORY_MATCH_RETRY_TRACK = "MATCH-RETRY-TRACK";
    public static final String CATEGORY_MATCH_KARAOKE = "MATCH-KARAOKE";
    public static final String CATEGORY_NOW_API = "NOW API";

    public static final String CATEGORY_LATENCY_BETWEEN_TRIES = "LATENCY-BETWEEN-TRIES";

    public static final String ACTION_PLAYLIST_PROVIDER_CONNECT = "CONNECT";
    public static final String ACTION_PLAYLIST_RESULT = "RESULT";
    public static final String ACTION_PLAYLIST_CLICK = "CLICK";

    public static final String ACTION_MINI_PLAYER_START = "START";
    public static final String ACTION_MINI_PLAYER_PLAY_SONG_SUCCESS = "PLAY SUCCESS";
    public static final String ACTION_MINI_PLAYER_PLAY_BUTTON = "PLAY BUTTON";
    public static final String ACTION_MINI_PLAYER_LOADING_BUTTON = "LOADING BUTTON";
    public static final String ACTION_MINI_PLAYER_PAUSE_BUTTON = "PAUSE BUTTON";

    public static final String ACTION_MINI_PLAYER_NEXT_BUTTON = "NEXT BUTTON";
    public static final String ACTION_MINI_PLAYER_PREV_BUTTON = "PREV BUTTON";
    public static final String ACTION_MINI_PLAYER_SESSION_COUNT = "SESSION SONG COUNT";
    public static final String ACTION_MINI_PLAYER_SESSION_PLAY_TIME = "SESSION PLAY TIME (SEC)";
    public static final String ACTION_MINI_PLAYER_LAUNCH_TRACK_DETAILS = "GO TO TRACK DETAILS";

    public static final String HISTORY_CATEGORY = "HISTORY";
    /**
     * "OPEN" is also the value of GoogleAnalyticsConstants.DISCOVER_ACTION_OPEN_ITEM, so the two
     * cannot be told apart by value alone.
     */
    public static final String HISTORY_ACTION_OPEN_ITEM = "OPEN";
    public static final String HISTORY_ACTION_SCROLL_TO_ITEM = "SCROLL";
    public static final String HISTORY_SIZE_EVENT = "DEPTH";

    public static final String NETWORK_CATEGORY = "NETWORK USAGE";
    public static final String NETWORK_ACTION_STARTUP = "STARTUP";
    public static final String NETWORK_ACTION_TOTAL = "TOTAL";

    public static final String LABEL_FOLLOW = "FOLLOW";
    public static final String LABEL_UNFOLLOW = "UNFOLLOW";

    /**
     * The only int among the constants; this class does not state what unit it counts.
     */
    public static final int RETRY_LIMIT = 60;

    /**
     * These values share stems: MATCH is a prefix of MATCH_ONE_BLOCK and MATCH_TWO_BLOCKS, and
     * NO_MATCH is a prefix of its two variants, so prefix tests group them while equality
     * separates them; "NO-MATCH" does not start with "MATCH", so a prefix test on MATCH leaves it
     * out.
     */
    public static final String SILENCE = "SILENCE";
    public static final String REC_STARTED = "REC-STARTED";
    public static final String MATCH = "MATCH";
    public static final String MATCH_ONE_BLOCK = "MATCH-ONE-BLOCK";
    public static final String MATCH_TWO_BLOCKS = "MATCH-TWO-BLOCKS";
    public static final String ONE_BLOCK = "ONE-BLOCK";
    public static final String TWO_BLOCKS = "TWO-BLOCKS";
    public static final String NO_MATCH = "NO-MATCH";
    public static final String NO_MATCH_ONE_BLOCK = "NO-MATCH-ONE-BLOCK";
    public static final String NO_MATCH_TWO_BLOCKS = "NO-MATCH-TWO-BLOCKS";
    public static final String NO_NETWORK = "NO-NETWORK";
    /**
     * Ends with a hyphen like CATEGORY_MATCH_RETRY, so text appended to it stays hyphen-separated,
     * e.g. "TRY-" + 3 gives "TRY-3".
     */
    public static final String TRY = "TRY-";

    public static final String ERROR = "ERROR";
    public static final String HARD_LIMIT_REACHED = "HARD-LIMIT-REACHED";
    public static final String CANCEL = "CANCEL";
    public static final String LATENCY_OUT_OF_BOUNDS = "LATENCY-OUT-OF-BOUNDS";
    public static final String GA_HITS = "GA-HITS";

    // Ad events
    public static final String AD_FAILED = "AD-FAILED";
    /**
     * AD_FAILED is a prefix of AD_FAILED_USER_EXIT, so only exact comparison separates the two.
     */
    public static final String AD_LOAD_START = "AD-LOAD-START";
    public static final String AD_FAN = "AD-FAN";
    public static final String AD_FAILED_USER_EXIT = "AD-FAILED-USER-EXIT";

    /**
     * Lower case, unlike the upper-case event words above; they are the same texts that
     * GoogleAnalyticsCustomDimensions pushes for the two Config.debug cases.
     */
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";

    // Screen names
    public static final String TRACK_DETAILS_SCREEN_NAME = "TrackDetails";
    public static final String ARTIST_INFO_SCREEN_NAME = "ArtistDetails";
    public static final String NO_MATCH_SCREEN_NAME = "NoMatch";
}
