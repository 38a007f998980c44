package com.velnenor.trackidcommon.analytics;

/**
 * This enum describes the probabilities of sampling with Bernoulli probability,
 * that is the probability for samping each hit
 * in the supplied analytics event. For instance,
 * if the SAMPLE_1_PERCENT is passed, the analytics event
 * will only be sent to Google Analytics with a probability of 1 %.
 */

public enum SamplingProbabilities {

    /**
     * Each level is the chance a hit is kept. SAMPLE_100_PERCENT is never throttled, because
     * Math.random() is below 1.
     */
    SAMPLE_1_PERCENT(0.01), SAMPLE_10_PERCENT(0.1), SAMPLE_25_PERCENT(0.25), SAMPLE_100_PERCENT(1.);

    private final double mLevel;

    SamplingProbabilities(double value) {
        mLevel = value;
    }

    public double level() {return mLevel;}
}
