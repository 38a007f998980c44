/*
 * A named realm; ServerApis picks it when a URL contains its name.
 */
package com.velnenor.trackidcommon.models;

import java.util.List;

public class ServerApi {
    public String name;
    public List<AuthEndPoints> authEndpoints;
    public List<EntryPoints> entrypoints;
}
