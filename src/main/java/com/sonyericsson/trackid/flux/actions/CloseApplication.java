/*
 * Native action that closes the app by finishing the Activity passed in as the click context.
 */
package com.sonyericsson.trackid.flux.actions;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velnenor.trackidcommon.Config;

import org.json.JSONObject;

/**
 * An action for closing the TrackID application by finishing the activity.
 */
class CloseApplication extends AbstractNativeAction {

    public static final String NAME = "close-application";

    @Override
    public void execute(Context context, View clickedView, JSONObject data, JSONObject action) {
        if (context instanceof Activity) {
            Activity callingActivity = (Activity)context;
            callingActivity.finish();
        } else if (Config.debug) {
            throw new IllegalStateException("Calling context must be an Activity");
        }
    }
}
