// Stand-in for the old Google Analytics SDK's hit builder (not available here): builds the hit's parameter map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<>();

    private MapBuilder set(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        // The keys are plain names such as "category", unlike the SDK, which keys hits by its
        // Fields constants such as "&ec".
        return new MapBuilder().set("hitType", "event").set("category", category).set("action", action)
                .set("label", label).set("value", value != null ? Long.toString(value) : null);
    }

    public static MapBuilder createException(String description, boolean fatal) {
        return new MapBuilder().set("hitType", "exception").set("description", description)
                .set("fatal", fatal ? "1" : "0");
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("hitType", "appview");
    }

    public Map<String, String> build() {
        return new HashMap<>(mParams);
    }
}
