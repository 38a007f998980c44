package com.velnenor.trackidcommon.analytics;

/**
 * The possible results of lookup process.
 */
public enum LookupResults {
    /**
     * Declaration order sets ordinal(); reordering the constants changes those values.
     */
    NOT_INITIATED,
    NOT_OBTAINED,
    MATCH,
    NO_MATCH,
    NO_NETWORK,
    SILENCE,
    ERROR,
    FULL_THREADPOOL
}
