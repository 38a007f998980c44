package com.velnenor.trackid.extension.utils;

/**
 * Utility class that manages constants
 * related to the extension logging 
 * and Intent broadcasting 
 */
public class TrackIdExtensionUtils {

    /**
     * String:
     * Tag for extension log
     */
    public static final String EXTENSION_LOG_TAG = "TrackIdExtension";

    /**
     * String:
     * Intent
     * Action when an error on the extension has occured.
     */
    public static final String GENERIC_EXTENSION_ERROR_ACTION =
             "com.velnenor.trackid.extension.eugene.generic.extension.error.action";

    /**
     * String:
     * Intent <br>
     * Action when the user has not accepted the terms on the extension launcher.
     */
    public static final String DISCLAIMER_UNACCEPTED_ACTION =
            "com.velnenor.trackid.extension.eugene.disclaimer.unaccepted.action";
}
