package com.velnenor.trackidcommon.analytics;

/**
 * Stateless sampling helper; true means drop the hit. For example, SAMPLE_25_PERCENT drops about
 * three hits in four.
 */
public class Throttler {

    private Throttler() {
    }

    /**
     * The java.lang.Math.random() returns a random double value >= 0 and < 1 (uniform distr.).
     *
     * @param factor A factor in the interval [0,1] that determine the probability 0 < p <= 1 for hitting google analytics (and hence not throttling).
     * @return if the event shall be throttled or not.
     */
    public static boolean throttle(final SamplingProbabilities factor) {
        // level == P(not throttling); a null factor is never throttled
        return factor != null && Math.random() > factor.level();
    }
}
