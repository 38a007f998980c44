package com.sonyericsson.trackid.history;

/**
 * The logger tag for History.
 */
public class HistoryLogTag {
    /**
     * The tag is the simple class name. Its package-private access limits use to this package.
     */
    static final String TAG = HistoryLogTag.class.getSimpleName();
}
