package com.velnenor.trackidcommon.models;

/**
 * Model object for the information given to us by the server, none of the data members should be displayed, they are only
 * affecting the sound input.
 */
public class SdkConfig extends JsonEntity {
    /**
     * None of these values are shown to the user; they only tune sound input.
     */
    public String profileName;
    public SdkProperties properties;

    /**
     * Model object to map the server domain fields to Java data members.
     */
    public class SdkProperties {
        /**
         * Fields ending in Ms are milliseconds; audioBoostFactor is a float multiplier.
         */
        public int audioTimeToDiscardFromSoundBufferMs;
        public int minTimeToGetANoMatchResultMs;
        public int timeUntilInternetConsideredSlowMs;
        public int maxTimeForIxdavanQueryMs;
        public int timeUntilResendQueryToIxdavanMs;
        public float audioBoostFactor;
        public int numberOfTriesThatMayContainNoMatchRetry;
        public int maxTimeForRecognitionLookupMs;
        public int preferredSampleRate;
    }
}
