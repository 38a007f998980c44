package com.sonyericsson.trackid.util;

/**
 * Checks of method arguments.
 */
public class ArgumentValidator {

    private ArgumentValidator() {
    }

    /**
     * @param argument the argument to check.
     * @param message the message of the exception.
     * @throws IllegalArgumentException if the argument is null.
     */
    public static void notNull(Object argument, String message) {
        if (argument == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
