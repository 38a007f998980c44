package com.sonyericsson.trackid.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to have readable expressions for conditions that use an AtomicBoolean.
 */
public class AtomicUtils {

    /**
     * Check if the {@link java.util.concurrent.atomic.AtomicBoolean} is true.
     *
     * @param atomicBoolean The {@code AtomicBoolean} to check.
     * @return If the {@code AtomicBoolean} is true.
     */
    public static boolean is(AtomicBoolean atomicBoolean) {
        // A null argument throws NullPointerException. The value is read once, so it can change
        // again before the caller acts on it.
        return atomicBoolean.get();
    }

    /**
     * Check if the {@link java.util.concurrent.atomic.AtomicBoolean} is not true (false).
     *
     * @param atomicBoolean The {@code AtomicBoolean} to check.
     * @return If the {@code AtomicBoolean} is not true (aka false).
     */
    public static boolean isNot(AtomicBoolean atomicBoolean) {
        return !atomicBoolean.get();
    }

}
