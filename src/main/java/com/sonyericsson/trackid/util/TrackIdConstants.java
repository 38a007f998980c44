package com.sonyericsson.trackid.util;

import android.net.Uri;

/**
 * App wide constants.
 */
public class TrackIdConstants {

    private TrackIdConstants() {
    }

    /**
     * Notified through the content resolver when the identity of the user changes.
     */
    public static final Uri USER_ID_CHANGED_URI =
            Uri.parse("content://com.sonyericsson.trackid/user_id_changed");
}
