package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.trackid.flux.FluxGA;
import com.sonyericsson.trackid.flux.json.Json;
import com.sonyericsson.trackid.util.IntentLaunch;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action handling.
 */
public class Actions {

    public static final int STATE_CONDITIONAL = 2;
    public static final int STATE_DISABLED = 3;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_UNKNOWN = -1;

    /**
     * Get an onClick listener that does an action.
     *
     * @param context The context for the listener.
     * @param data The element with the action "launch".
     * @return an onClick listener.
     */
    public static View.OnClickListener actionClick(final Context context,
            final JSONObject data,
            final JSONObject action) {
        // Null lets the caller leave the view without a listener when there is no action.
        if (action == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(view, context, data, action);
            }
        };
    }

    /**
     * Get an onClick Menu item listener that does an action.
     *
     * @param context The context for the listener.
     * @param data The element with the action "launch".
     * @return an onClick listener.
     */
    public static MenuItem.OnMenuItemClickListener performAction(
            final View view,
            final Context context,
            final JSONObject data,
            final JSONObject action) {
        if (action == null) {
            return null;
        }
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false does not consume the click, so normal menu handling continues
                // after the action.
                handleClick(view, context, data, action);
                return false;
            }
        };
    }

    private static void handleClick(View view, Context context, JSONObject data, JSONObject action) {
        // The click is tracked before running. A native implementation takes precedence, and
        // intents are the fallback when none exists or it cannot execute.
        FluxGA.trackAction(data, action);
        if (!NativeActions.run(context, view, data, action)) {
            launchIntent(data, action);
        }
    }

    /**
     * Launch an intent based on an action.
     *
     * @param data The element with the action.
     * @param action The action holding the intents to try.
     */
    private static void launchIntent(JSONObject data, final JSONObject action) {
        // optString returns an empty string when "guid" is missing, so the state is then reported
        // for "".
        final String identifier = data.optString("guid");
        // Reported on the caller's thread as well, so loading is signalled before the worker
        // starts.
        ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, identifier);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActionsObserver.notifyState(ActionsObserver.STATE_LOADING, identifier);
                JSONArray intents = action != null ? action.optJSONArray("intents") : null;
                if (null != intents) {
                    // Intents are tried in order and the first one that launches stops the loop.
                    // Idle is always reported afterwards, even when none launched.
                    for (int i = 0; i < intents.length(); i++) {
                        Intent intent = getIntent(intents.optJSONObject(i));
                        if (IntentLaunch.launchSafely(intent)) {
                            break;
                        }
                    }
                }
                ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
            }
        }).start();
    }

    /**
     * Get an intent from json action definition.
     *
     * @param jsonIntent the json intent definition.
     * @return a launchable intent.
     */
    private static Intent getIntent(JSONObject jsonIntent) {
        // A null definition yields a null intent.
        Intent intent = null;

        if (jsonIntent != null) {

            intent = new Intent();

            String intentAction = jsonIntent.optString("action");
            if (!TextUtils.isEmpty(intentAction)) {
                intent.setAction(intentAction);
            } else {
                // With no "action", the intent defaults to ACTION_VIEW.
                intent.setAction(Intent.ACTION_VIEW);
            }

            String intentType = jsonIntent.optString("type");
            String intentUri = jsonIntent.optString("data");

            // Both are set in one call because setType and setData each clear the other field.
            if (!TextUtils.isEmpty(intentType) && !TextUtils.isEmpty(intentUri)) {
                intent.setDataAndType(Uri.parse(intentUri), intentType);
            } else if(!TextUtils.isEmpty(intentType)) {
                intent.setType(intentType);
            } else if(!TextUtils.isEmpty(intentUri)) {
                intent.setData(Uri.parse(intentUri));
            }

            String intentPackage = jsonIntent.optString("package");
            if (!TextUtils.isEmpty(intentPackage)) {
                intent.setPackage(intentPackage);
            }

            List<String> intentCategories = (List) Json.getArray(jsonIntent, "categories");
            if (intentCategories != null) {
                for (String category : intentCategories) {
                    intent.addCategory(category);
                }
            }

            HashMap<String, Integer> flags = Json.getIntMap(jsonIntent, "flags");
            if (flags != null) {
                for (String flagName : flags.keySet()) {
                    int flag = flags.get(flagName);
                    Log.d("flux add flag " + flagName + " (" + flag + ")");
                    // The flags are ORed together, so the key names only matter for logging.
                    intent.addFlags(flag);
                }
            }

            HashMap<String, String> extras = Json.getMap(jsonIntent, "extras");
            if (extras != null) {
                for (String extra : extras.keySet()) {
                    String value = extras.get(extra);
                    Log.d("flux add extra " + extra + " (" + value + ")");
                    // Extras are always added as strings.
                    intent.putExtra(extra, extras.get(extra));
                }
            }
        }
        return intent;
    }

    /**
     * Check if an intent can be resolved, meaning that there's a component installed that can
     * handle this action.
     *
     * This does not guarantee that it is successful, especially for remote media files where an
     * http request must be made to see the response in order to guarantee launch success. That is
     * not done here to save data costs for the user. This is only to disable the button for
     * actions that definitely cannot be performed, such as unsupported file formats.
     *
     * @param action The action to test for resolution.
     * @return true if the intent definitely can be fulfilled.
     */
    public static boolean canResolve(JSONObject action) {
        // A native action that can execute counts as resolvable. Otherwise the action resolves if
        // any listed intent matches at least one installed activity.
        boolean resolve = NativeActions.resolve(action);
        if (!resolve) {
            JSONArray intents = action != null ? action.optJSONArray("intents") : null;
            if (null != intents) {
                for (int i = 0; i < intents.length(); i++) {
                    JSONObject jsonIntent = intents.optJSONObject(i);
                    if (canResolveIntent(jsonIntent)) {
                        resolve = true;
                        break;
                    }
                }
            }
        }
        return resolve;
    }

    private static boolean canResolveIntent(JSONObject jsonIntent) {
        Intent intent = getIntent(jsonIntent);
        return intent != null && canResolveIntent(intent);
    }

    private static boolean canResolveIntent(Intent intent) {
        boolean result = false;
        PackageManager packageManager = AppContext.get().getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // Only checks that a matching activity exists; it does not check that launching it
        // succeeds.
        if (resolveInfoList.size() > 0) {
            result = true;
        }

        return result;
    }

    static void checkState(String identifier, JSONObject action) {
        // States are delegated only to native actions that can execute. Everything else is
        // reported idle so listeners stop showing loading.
        if (NativeActions.resolve(action)) {
            NativeActions.checkState(identifier, action);
        } else {
            ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
        }
    }

}
