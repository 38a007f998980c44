package com.velnenor.acr.sdk.analytics;

/**
 * This enum contains a few preset probabilities which are used for throttling calls to
 * Google Analytics.
 */
public enum SamplingProbabilities {
    /**
     * Represents a 10% probability that the call should be relayed to Google Analytics.
     */
    SAMPLE_10_PERCENT(0.1),
    /**
     * Represents a 25% probability that the call should be relayed to Google Analytics.
     */
    SAMPLE_25_PERCENT(0.25),
    /**
     * Represents a 100% probability that the call should be relayed to Google Analytics.
     */
    SAMPLE_100_PERCENT(1.0);

    /**
     * The chance in [0, 1] that Throttler lets a call through; a level of 1.0 is never throttled
     * because Math.random() stays below 1.0.
     */
    private final double mLevel;

    /**
     * Constucts a probability object to be used to determine if a call to Google Analytics
     * should be made.
     *
     * @param level probability that call should be made.
     */
    SamplingProbabilities(double level) {
        this.mLevel = level;
    }

    /**
     * @return probability level of the enum instance.
     */
    public double level() {return mLevel;}
}
