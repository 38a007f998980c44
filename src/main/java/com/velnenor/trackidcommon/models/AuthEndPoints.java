/*
 * Describes one authentication endpoint by description, type and methods; ServerApis takes the
 * auth URL from the first inherited link.
 */
package com.velnenor.trackidcommon.models;

import java.util.List;

public class AuthEndPoints extends JsonEntityWithLinks {
    public String description;
    public String type;
    public List<String> methods;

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
