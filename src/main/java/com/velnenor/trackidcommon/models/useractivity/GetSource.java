/*
 * Holds the source of a server activity: its id, its name and its inherited links.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class GetSource extends JsonEntityWithLinks {

    public String id;
    public String name;
}
