package com.sonyericsson.trackid.history.sync;

/**
 * Holds the tag used for logging in the History Sync.
 */
public class HistorySyncLogTag {

    /**
     * The tag used for logging.
     */
    public static final String TAG = HistorySyncLogTag.class.getSimpleName();

}
