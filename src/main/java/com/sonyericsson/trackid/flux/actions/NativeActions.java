package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.view.View;

import com.sonyericsson.trackid.fluximpl.actions.AddToSpotifyPlaylist;
import com.sonyericsson.trackid.fluximpl.actions.Bookmark;
import com.sonyericsson.trackid.fluximpl.actions.Download;
import com.sonyericsson.trackid.fluximpl.actions.FollowPlaylist;
import com.sonyericsson.trackid.fluximpl.actions.LyricsSearch;
import com.sonyericsson.trackid.fluximpl.actions.Preview;
import com.sonyericsson.trackid.fluximpl.actions.ViewLive;
import com.sonyericsson.trackid.fluximpl.actions.ViewMusic;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A registry of native implementations of actions.
 *
 * Simply add an implementation to {@link #sNativeActions} to make it available to the card system.
 */
public class NativeActions {

    /**
     * Maps the JSON action "type" to its implementation. Each class needs a public no-argument
     * constructor and must extend AbstractNativeAction.
     */
    private static HashMap<String, Class> sNativeActions = new HashMap<String, Class>();

    static {
        sNativeActions.put("download", Download.class);
        sNativeActions.put("preview", Preview.class);
        sNativeActions.put("bookmark", Bookmark.class);
        sNativeActions.put("search-lyrics", LyricsSearch.class);
        sNativeActions.put("add-to-spotify", AddToSpotifyPlaylist.class);
        sNativeActions.put("follow-playlist", FollowPlaylist.class);
        sNativeActions.put(HideCard.NAME, HideCard.class);

        sNativeActions.put(CloseApplication.NAME, CloseApplication.class);

        // "view" is routed through ViewRouter, while "view-default" opens flux content directly.
        sNativeActions.put("view", ViewRouter.class);
        sNativeActions.put(ViewDefault.NAME, ViewDefault.class);
        sNativeActions.put("view-music", ViewMusic.class);
        sNativeActions.put("view-live", ViewLive.class);

    }

    /**
     * Get if there is a native implementation for the action type or not.
     *
     * @param type the type of the action to check for.
     * @return true if there is a registered implementation.
     */
    public static boolean supports(String type) {
        return sNativeActions.get(type) != null;
    }

    /**
     * Run a native implementation of an action.
     *
     * @param context the context to run the action with.
     * @param clickedView the clicked view.
     * @param data the data for the action to run.
     * @param action the action to run.
     * @return true if the action was run. False otherwise if the type was not supported or the
     * action cannot be executed.
     */
    public static boolean run(Context context,
                              View clickedView,
                              JSONObject data,
                              JSONObject action) {
        boolean run = false;
        NativeAction nativeAction = getNativeAction(action);
        // If the action cannot execute, this returns false and Actions falls back to the action's
        // intents.
        if (nativeAction != null && nativeAction.canExecute()) {
            nativeAction.execute(context, clickedView, data, action);
            run = true;
        }
        return run;
    }

    /**
     * Instantiate a native action by type identifier.
     *
     * @param type The type to instantiate the native action for.
     * @return a native action.
     */
    public static NativeAction getNativeAction(String type) {
        NativeAction nativeAction = null;
        // A null or unregistered type finds no class, and null is returned.
        Class clazz = sNativeActions.get(type);
        if (clazz != null) {
            try {
                // A fresh instance is created on every lookup, so implementations keep no state
                // between calls.
                nativeAction =
                        (AbstractNativeAction)clazz.newInstance();
            } catch (Exception e) {
                // If instantiation fails, the result is null, which callers treat the same as an
                // unsupported type.
                e.printStackTrace();
            }
        } else {
            Log.d("Not a supported native action: " + type);
        }
        return nativeAction;
    }

    /**
     * Test if a native action can be executed.
     *
     * @param action The action to check for.
     * @return true if the provided action can definitely be fulfilled.
     *
     * @see NativeAction#canExecute()
     * @see com.sonyericsson.trackid.flux.actions.ActionsObserver#notifyState(int, String)
     * @see com.sonyericsson.trackid.flux.actions.ActionsObserver#checkState(String, org.json.JSONObject)
     * @see com.sonyericsson.trackid.flux.actions.ActionsObserver.Listener#onState(int, String)
     */
    static boolean resolve(JSONObject action) {
        NativeAction nativeAction = getNativeAction(action);
        return nativeAction != null && nativeAction.canExecute();
    }

    /**
     * Check the state of a native action.
     *
     * The given identifier will be used when notifying the observer
     * {@link com.sonyericsson.trackid.flux.actions.ActionsObserver}, so that the corresponding
     * action can be updated in the UI.
     *
     * @param identifier the identifier to get state notifications for.
     * @param action The action to check the state for.
     *
     * @see NativeAction#notifyState(String, JSONObject)
     */
    static void checkState(String identifier, JSONObject action) {
        NativeAction nativeAction = getNativeAction(action);
        // Precondition: a native implementation exists for the action. Actions.checkState only
        // calls this after resolve returned true.
        nativeAction.notifyState(identifier, action);
    }

    /**
     * Try to instantiate a native action for the passed action.
     *
     * @param action The action for which a native action should be instantiated.
     * @return A native action or null.
     */
    public static NativeAction getNativeAction(JSONObject action) {
        NativeAction nativeAction = null;
        if (action != null) {
            // A missing "type" becomes an empty string, which is not registered.
            String type = action.optString("type");
            nativeAction = getNativeAction(type);
        }
        return nativeAction;
    }

}
