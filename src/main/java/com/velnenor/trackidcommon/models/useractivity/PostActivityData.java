/*
 * Holds the payload of one posted event: action verb, short object type, tracked object, source
 * type and source.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

public class PostActivityData extends JsonEntity {

    public String action;
    public String objectType;
    public PostTrackedObject object;
    public String sourceType;
    public PostSource source;
}
