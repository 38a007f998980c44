package com.velnenor.acr.sdk.analytics;

/**
 * This throttler takes a probability object and generates a random number and
 * returns true if this number is above the probability generating thus a
 * probability for throttling.
 */
public class Throttler {
    private Throttler() {};

    /**
     * @param probability probability to let the call through; null never throttles
     * @return true if the call should be throttled
     */
    public static boolean throttle(SamplingProbabilities probability) {
        // Math.random() is in [0, 1), so a call passes with probability about equal to the level:
        // SAMPLE_25_PERCENT lets about one call in four through.
        return (probability != null && ((Math.random()) > probability.level()));
    }
}
