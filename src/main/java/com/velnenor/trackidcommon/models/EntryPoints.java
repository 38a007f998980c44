package com.velnenor.trackidcommon.models;

import java.util.List;

/**
 * Model class for an entry point to an api, the different endpoints that exists for this API.
 */
public class EntryPoints extends JsonEntityWithLinks {
    /**
     * Field names are the server JSON keys.
     */
    public String description;
    public String type;
    public List<String> methods;
    /**
     * There is no getter; ServerApis.getAccessScopeForUrl reads this directly.
     */
    public List<String> scopes;

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public List<String> getMethods() {
        return methods;
    }
}
