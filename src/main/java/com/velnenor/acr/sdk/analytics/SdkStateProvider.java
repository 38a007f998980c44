package com.velnenor.acr.sdk.analytics;

/** Interface to allow the integration of the ACR SDK.
 *  Each method returns state information related to the usage of the SDK.
 */
public interface SdkStateProvider {

    /**
     * @return Consecutive number of queries by the client that result in no match
     */
    int getConsecutiveNoMatches();

    /**
     * @return Returns the number of successfully executed queries over the network to the endpoint
     */
    int getNetworkQueries();

    /**
     * @return Returns the last system time when a result was found or generated (in milliseconds)
     */
    long getTriggeredTime();

    /**
     * @param triggeredTime Last time a match or no match was triggered
     */
    void setTriggeredTime(long triggeredTime);
}
