package com.sonyericsson.trackid.history.db;

/**
 * The logger tag for History Db.
 */
public class HistoryDbLogTag {
    /**
     * The tag is the simple class name. Its package-private access limits use to this package.
     */
    static final String TAG = HistoryDbLogTag.class.getSimpleName();
}
