/*
 * Native handler for the view-default action: it reads the action's parameters object, builds
 * prediction Args from it and, only when the mimeType arg contains application/flux/, opens the
 * url in FluxActivity. From inside a FluxActivity it reloads the fragment in place; from any other
 * context it starts FluxActivity with a slide-in animation and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.flux.ui.FluxActivity;
import com.sonyericsson.trackid.flux.ui.FluxBaseActivity;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native implementation of the "view-default" action.
 */
class ViewDefault extends AbstractNativeAction {

    public static final String NAME = "view-default";

    @Override
    public void execute(Context context, View clickedView, JSONObject data, JSONObject action) {
        try {
            // getJSONObject throws JSONException when parameters is missing or not an object; the
            // catch then logs and nothing is launched.
            JSONObject parameters = action.getJSONObject("parameters");
            Args args = Args.forPrediction(parameters);
            launchFluxActivity(context, args);
        } catch (JSONException e) {
            Log.d("Failed to parse the action", e);
        }
    }

    private void launchFluxActivity(Context context, Args args) {
        if (args != null) {
            String mimeType = args.get("mimeType");
            // A missing or non-flux mimeType makes the click do nothing; for example
            // application/flux/x passes this check.
            if (mimeType != null && mimeType.contains("application/flux/")) {
                String url = args.get("uri");
                Bundle bundle = new Bundle();
                bundle.putString("mimeType", mimeType);
                bundle.putString("url", url);
                // predict runs on the bundle before start, so both launch paths receive the bundle
                // as it is after that call.
                DataPrediction.predict(bundle, args);
                start(context, bundle);
            }
        }
    }

    private static void start(Context context, Bundle args) {
        if (context instanceof FluxActivity) {
            Log.d("Launched from FluxActivity, just reloading fragment...");
            FluxActivity fluxActivity = (FluxActivity)context;
            fluxActivity.loadFragment(args);
        } else {
            Intent intent = new Intent(context, FluxActivity.class);
            // The animation key is set only on this new-activity path; a reloaded fragment gets
            // the bundle without it.
            args.putInt("animation", FluxBaseActivity.SLIDE_IN);
            intent.putExtras(args);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
