package com.velnenor.acr.sdk.analytics;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Proxy that essentially mimics the {@link MapBuilder} API but stripping parameters to a maximum length of
 * {@value #MAX_LENGTH}. Intended use is in conjunction with {@link EasyTrackerWrapper}.
 */
public class MapBuilderProxy {
    /**
     * Counted in Java chars, meaning UTF-16 code units.
     */
    private static final int MAX_LENGTH = 75;

    /**
     * Creates an Event with the specified parameters, stripping according to {@link #MAX_LENGTH}.
     * @param category The category for the event. Null becomes an empty string.
     * @param action The action for the event. Null becomes an empty string.
     * @param label The label for the event. Null becomes an empty string.
     * @param value The value for the event.
     * @return the created Event Hit, stripped to maximum specified length.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        // Category, action and label are cut to 75 chars, and null becomes an empty string. The
        // value is passed through unchanged, including null.
        return MapBuilder.createEvent(washString(category), washString(action), washString(label), value);
    }

    /**
     * Creates an Exception with the specified description, stripping according to {@link #MAX_LENGTH}.
     * @param description The description of the exception to be sent.
     * @param fatal Set to true if the exception is fatal.
     * @return the created Exception, stripped to maximum specified length.
     */
    public static MapBuilder createException(String description, boolean fatal) {
        return MapBuilder.createException(washString(description), fatal);
    }

    /**
     * Creates an application view hit.
     * @return the created application view hit
     */
    public static MapBuilder createAppView() {
        // Takes no parameters, so there is nothing to cut.
        return MapBuilder.createAppView();
    }

    /**
     * For example, a 100-char string keeps chars 0 to 74, a 20-char string is returned whole, and
     * null becomes "".
     */
    private static String washString(String str) {
        String res = "";
        if (str != null) {
            res = str.substring(0, Math.min(str.length(), MAX_LENGTH));
        }
        return res;
    }
}
