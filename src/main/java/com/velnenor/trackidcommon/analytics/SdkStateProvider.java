package com.velnenor.trackidcommon.analytics;

/**
 * Provides access to state of the SDK.
 */
public interface SdkStateProvider {

    /**
     * Set the triggered time
     * @param triggeredTime the triggered time
     */
    void setTriggeredTime(long triggeredTime);

    /**
     * Pairs with setTriggeredTime; the counts below have no setter here.
     */
    long getTriggeredTime();
    int getConsecutiveNoMatches();
    int getNetworkQueries();

}
