package com.sonyericsson.trackid.flux.actions;

import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for finding actions identifier.
 *
 * This identifier is the "guid" of the data, but can be overridden by a native action
 * implementation.
 */
public class ActionsIdentifier {

    /**
     * Get the identifier of an action.
     *
     * @param data The element with the action.
     * @return the identifier for the action.
     */
    public static String get(JSONObject data, JSONObject action) {
        String identifier = null;
        if (data != null) {
            try {
                // getString throws when "guid" is missing. The method then returns null, and the
                // native override is never consulted.
                identifier = data.getString("guid");
                NativeAction nativeAction = NativeActions.getNativeAction(action);
                if (nativeAction != null) {
                    String providedIdentifier = nativeAction.getIdentifier(action);
                    // A native identifier replaces the guid only when it is non-empty.
                    if (!TextUtils.isEmpty(providedIdentifier)) {
                        identifier = providedIdentifier;
                    }
                }
            } catch (JSONException e) {
                Log.d("failed to parse action identifier", e);
            }
        }
        // Null when data is null or has no "guid".
        return identifier;
    }
}
