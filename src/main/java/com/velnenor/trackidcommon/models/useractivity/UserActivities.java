package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Paging;

import java.util.List;

/**
 * A page of the user's history: the activities (remote and local merged) and the server's paging.
 */
public class UserActivities extends JsonEntity {

    /**
     * Which kind of activities a history request asks for; each has its own relation in the
     * user's APIs ("activities.music", "activities.tv").
     */
    public enum Type {
        MUSIC,
        TV
    }

    public List<UserActivityData> data;
    public Paging paging;
}
