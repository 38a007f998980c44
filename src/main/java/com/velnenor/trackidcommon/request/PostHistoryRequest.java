/*
 * Posts a batch of user activities to the server on the history queue's worker thread. The
 * activity endpoint is looked up from the server APIs, with the user's language passed as lang,
 * and the batch is then posted through PostActivities. A missing batch or an unknown endpoint
 * fails with no network call.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.EmptyResult;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.util.ServerApiManager;

/**
 * Posts activities to the server's activity endpoint ("application/com.sony.acr.activity-v1+json",
 * with the user's language). Succeeds when the server answers the post.
 */
public class PostHistoryRequest extends HistoryRequest {

    private static final String ACTIVITY_TYPE = "application/com.sony.acr.activity-v1+json";

    private final PostActivities mPostActivities;

    public PostHistoryRequest(Context context, PostActivities postActivities) {
        super(context);
        mPostActivities = postActivities;
    }

    @Override
    protected boolean execute() {
        boolean success = false;
        Uri uri = getPostUri();
        if (mPostActivities != null && uri != null) {
            EmptyResult result = mPostActivities.post(uri);
            // The answer carries no data; only whether a result came back decides success.
            success = result != null;
        }
        return success;
    }

    /**
     * Null until the server APIs are known.
     */
    private static Uri getPostUri() {
        Uri uri = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null) {
            // The endpoint is chosen by the activity media type.
            uri = serverApis.getUri(ACTIVITY_TYPE, "lang", ConfigManager.getUserLanguage());
        }
        return uri;
    }
}
