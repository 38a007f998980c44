/*
 * Opens DetailsActivity for a track described by a "view-music" action. execute builds Args from
 * the parameters and accepts only Flux mime types. It packs mimeType and uri into a Bundle, passes
 * it through DataPrediction.predict, then calls start. start either reloads the fragment of the
 * current DetailsActivity or launches a new one.
 */
package com.sonyericsson.trackid.fluximpl.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.flux.actions.AbstractNativeAction;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.flux.ui.FluxBaseActivity;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a music Details with information about a track.
 * <p/>
 * This is what a "view-music" action is implemented like.
 */
public class ViewMusic extends AbstractNativeAction {

    public static final String NAME = "view-music";

    @Override
    public void execute(Context context, View view, JSONObject button, JSONObject action) {
        try {
            JSONObject parameters = action.getJSONObject("parameters");
            Args args = Args.forPrediction(parameters);
            // When forPrediction yields null, the action is ignored.
            if (args != null) {
                String mimeType = args.get("mimeType");
                // This is a substring test, so any mime type containing "application/flux/"
                // qualifies; other types are ignored without logging.
                if (mimeType != null && mimeType.contains("application/flux/")) {
                    String uri = args.get("uri");
                    Bundle b = new Bundle();
                    b.putString("mimeType", mimeType);
                    b.putString("url", uri);
                    // predict receives the bundle before it is sent, so anything it adds travels
                    // with it to the details screen.
                    DataPrediction.predict(b, args);
                    start(context, b);
                }
            }
        } catch (JSONException e) {
            // A missing parameters object is treated as a non-details action and only logged.
            Log.d("not a details type");
        }
    }

    private static void start(Context context, Bundle args) {
        // Inside DetailsActivity the fragment is reloaded rather than stacking another activity.
        // The slide-in animation is added only for a fresh launch.
        if (context instanceof DetailsActivity) {
            Log.d("Launched from DetailsActivity, just reloading fragment...");
            ((DetailsActivity) context).loadFragment(args);
        } else {
            Intent intent = new Intent(context, DetailsActivity.class);
            args.putInt("animation", FluxBaseActivity.SLIDE_IN);
            intent.putExtras(args);
            // CLEAR_TOP makes an existing DetailsActivity in the task come forward with the
            // activities above it removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
