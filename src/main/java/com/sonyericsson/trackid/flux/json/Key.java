/*
 * Holds the string names of JSON fields and bundle arguments used by the Flux screens, on top of
 * those inherited from FluxNetwork.Key. The constants are grouped by where the field appears:
 * arguments, arrays, single objects, intent sub-fields and common parameters. Several constants in
 * different groups share a value and so name the same field. FluxBaseActivity.start, for instance,
 * stores its mime type in the launch bundle under PARAM_MIME_TYPE, which equals ARG_MIME_TYPE.
 * Changing a value changes which field every user of that constant reads or writes.
 */
package com.sonyericsson.trackid.flux.json;

import com.velnenor.trackidcommon.volley.FluxNetwork;

/**
 * Flux specific network keys
 */
public class Key extends FluxNetwork.Key {

    /*
     * ######################
     *  ARGUMENTS
     * ######################
     */

    public static final String ARG_MIME_TYPE = "mimeType";

    /**
     * Same value as PARAM_URL, so either constant names the same "url" field.
     */
    public static final String ARG_URL = "url";

    /*
     * ######################
     *  ARRAY NAMES
     * ######################
     */

    public static final String ARRAY_TABS = "tabs";

    public static final String ARRAY_ENTRYPOINTS = "entrypoints";

    public static final String ARRAY_EVENTS = "events";

    public static final String ARRAY_LINKS = "links";

    /*
     * ######################
     *  SINGLE OBJECTS
     * ######################
     */
    public static final String OBJECT_TITLE = "title";

    public static final String OBJECT_DESCRIPTION = "description";

    public static final String OBJECT_IMAGE = "image";

    public static final String OBJECT_PROPERTIES = "properties";

    public static final String OBJECT_TEXT_BUTTON = "textButton";

    public static final String OBJECT_IMAGE_BUTTON = "imageButton";

    public static final String OBJECT_CONDITIONS = "conditions";

    /**
     * Shares the value "action" with INTENT_ACTION and PARAM_ACTION.
     */
    public static final String OBJECT_ACTION = "action";

    /**
     * Shares the value "label" with PARAM_LABEL.
     */
    public static final String OBJECT_LABEL = "label";

    public static final String OBJECT_PARAMETERS = "parameters";

    /**
     * PageConfig.create reads this field with optJSONObject into its ga field. A missing or
     * non-object value leaves ga null, and getScreenName then returns null.
     */
    public static final String OBJECT_GA = "ga";

    /**
     * Same string as the literal "screen" that PageConfig.getScreenName looks up inside the ga
     * object.
     */
    public static final String OBJECT_SCREEN = "screen";

    public static final String OBJECT_BACKGROUND_IMAGE = "backgroundImage";

    public static final String OBJECT_RESOLVE_PROPERTIES = "resolveProperties";

    public static final String OBJECT_ADS = "ads";

    /*
     * ######################
     *  INTENTS
     * ######################
     */

    public static final String INTENTS = "intents";

    // Sub fields
    public static final String INTENT_URI = "data";

    public static final String INTENT_ACTION = "action";

    /**
     * Same string as the literal "type" that Json.getObjectWithType compares against when it picks
     * the first matching object out of an array.
     */
    public static final String INTENT_TYPE = "type";

    public static final String INTENT_PACKAGE = "package";

    public static final String INTENT_CLASS = "class";

    public static final String INTENT_EXTRA_STRINGS = "extras";

    public static final String INTENT_FLAGS = "flags";

    /*
     * ######################
     *  COMMON
     * ######################
     */
    public static final String PARAM_IMAGE_URL = "imageUrl";

    /**
     * Named "uri", unlike INTENT_URI, whose field is named "data".
     */
    public static final String PARAM_URI = "uri";

    /**
     * Same value as ARG_URL.
     */
    public static final String PARAM_URL = "url";

    public static final String PARAM_GUID = "guid";

    public static final String PARAM_HREF = "href";

    public static final String PARAM_BASE_COLOR = "baseColor";

    public static final String PARAM_COLOR_SCHEME = "colorScheme";

    public static final String PARAM_TEXT = "text";

    public static final String PARAM_TEXT_ACTIVE = "textActive";

    public static final String PARAM_TEXT_INACTIVE = "textInactive";

    public static final String PARAM_ACTION = "action";

    public static final String PARAM_COLOR = "color";

    /**
     * Same string as the literal "name" that PageConfig.getScreenName reads from the screen
     * object.
     */
    public static final String PARAM_NAME = "name";

    public static final String PARAM_VALUE = "value";

    /**
     * Same value as ARG_MIME_TYPE. FluxBaseActivity.start uses this one as the bundle key before
     * calling DataPrediction.predict.
     */
    public static final String PARAM_MIME_TYPE = "mimeType";

    public static final String PARAM_TARGET = "target";

    public static final String PARAM_LABEL = "label";

    public static final String PARAM_CATEGORY = "category";

    public static final String PARAM_PROVIDER = "provider";

    public static final String PARAM_ID = "id";

    public static final String PARAM_TOP_DIVIDER = "topDivider";

    public static final String PARAM_STATE = "state";

    public static final String PARAM_ALBUM = "album";

    public static final String PARAM_GROUP = "group";

    public static final String PARAM_PADDING_TOP = "paddingTop";

    public static final String PARAM_PADDING_BOTTOM = "paddingBottom";

    public static final String PARAM_DOMINANT_COLOR = "dominantColor";

    public static final String PARAM_ASPECT_RATIO = "aspectRatio";

    public static final String PARAM_TRACK = "track";

    public static final String PARAM_ARTIST = "artist";

    public static final String PARAM_HEIGHT = "height";

    public static final String PARAM_QUERY = "query";

    public static final String PARAM_MAX_LINES = "maxLines";

    public static final String PARAM_SIZE = "size";

    public static final String PARAM_TRACK_URL = "trackUrl";

    public static final String PARAM_PREVIEW_URL = "previewUrl";

    public static final String PARAM_PREVIEW_PLAYLIST_ID = "previewPlaylistId";

    public static final String PARAM_PREVIEW_ID = "previewId";

    public static final String PARAM_MAX_INITIAL_HEIGHT = "maxInitialHeight";

    public static final String PARAM_MIN_IMPRESSION = "minImpression";

    public static final String PARAM_ADS_PLACEMENT_ID = "placementId";

    /**
     * Same value as PARAM_PROVIDER, so both constants name one "provider" field.
     */
    public static final String PARAM_ADS_PROVIDER = "provider";
}
