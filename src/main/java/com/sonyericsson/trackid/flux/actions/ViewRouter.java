package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.flux.data.Args;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes Actions of type 'view' by routing them to
 * the native action that handles the requested target.
 */
class ViewRouter extends AbstractNativeAction {

    public static final String NAME = "view";
    private static final String DEFAULT = "view-default";

    @Override
    public void execute(Context context, View view, JSONObject data, JSONObject action) {
        try {
            JSONObject params = action.getJSONObject("parameters");
            Args args = Args.forPrediction(params);
            String viewAction = args.get("target");

            NativeAction nativeAction;
            if (!TextUtils.isEmpty(viewAction)) {
                // A target can list alternatives separated by '|'; for example "a|b" tries
                // "view-a" first, then "view-b".
                String[] possibleActions = viewAction.split("\\|");
                nativeAction = findNativeAction(possibleActions);
            } else {
                // With no target, the request falls back to the default view action.
                nativeAction = NativeActions.getNativeAction(DEFAULT);
            }

            // An action that is registered but cannot execute here is treated like an unknown one
            // and is only logged.
            if (nativeAction != null && nativeAction.canExecute()) {
                nativeAction.execute(context, view, data, action);
            } else {
                Log.d("Action not supported: " + viewAction);
            }
        } catch (JSONException e) {
            // If "parameters" is missing or cannot be parsed, nothing is executed.
            Log.d("Failed to parse the action", e);
        }
    }

    /**
     * Looks up the NativeAction for each of the provided targets in order
     * and returns the first one that is registered.
     *
     * @param possibleActions with Actions.
     * @return the first registered NativeAction,
     *          otherwise null
     */
    private NativeAction findNativeAction(String[] possibleActions) {
        NativeAction nativeAction = null;
        int i = 0;
        // Stops at the first registered id. An empty array returns null.
        while (nativeAction == null && i < possibleActions.length) {
            String id = "view-" + possibleActions[i];
            nativeAction = NativeActions.getNativeAction(id);
            i++;
        }
        return nativeAction;
    }

}
