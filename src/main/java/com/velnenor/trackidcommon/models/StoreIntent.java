package com.velnenor.trackidcommon.models;

import java.util.List;

/**
 * A StoreIntent is a sub-object of the Identifier object, describing the intent to start up a
 * third party application.
 */
public class StoreIntent extends JsonEntity {
    /**
     * The action and extras used to start another app.
     */
    public String action;
    public List<StoreExtra> extras;
}
