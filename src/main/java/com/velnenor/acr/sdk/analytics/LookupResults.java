package com.velnenor.acr.sdk.analytics;

/**
 * This enum is a list of possible outcomes from the use of the ACR SDK.
 */
public enum LookupResults {
    /**
     * Recognition wasn't initiated.
     */
    NOT_INITIATED,
    /**
     * Recognition not obtained.
     */
    NOT_OBTAINED,
    /**
     * A match was found.
     */
    MATCH,
    /**
     * No match was found.
     */
    NO_MATCH,
    /**
     * The ACR SDK could not recognize the sample because of a missing network connection.
     */
    NO_NETWORK,
    /**
     * The query was not made because the sample was silent.
     */
    SILENCE,
    /**
     * The query could not be made but the service responded.
     */
    ERROR,
    /**
     * The query couldn't be made because the threadpool has a full queue.
     */
    FULL_THREADPOOL
}
