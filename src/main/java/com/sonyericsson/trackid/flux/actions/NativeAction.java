package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * An interface for native implementations of flux actions.
 */
interface NativeAction {

    /**
     * Get if the native action is able to be executed or not.
     *
     * This can be used to dynamically change button states based on external states.
     *
     * @return true if this action can be executed at this time. False will result in a disabled
     * button.
     *
     * @see #notifyState(String, org.json.JSONObject)
     */
    boolean canExecute();

    /**
     * Execute the action.
     *
     * @param context the context to launch with.
     * @param clickedView the clicked view.
     * @param data the data for the action.
     * @param action the data for the action.
     */
    void execute(Context context, View clickedView, JSONObject data, JSONObject action);

    /**
     * Notify the state for the current identifier.
     *
     * Implementors should very likely use the {@link com.sonyericsson.trackid.flux.actions.ActionsObserver}
     * for this and post with the provided identifier to tell the observer which action the state
     * is about.
     *
     * @param identifier The identifier to notify the state for.
     * @param action The action to notify the state for.
     *
     * @see com.sonyericsson.trackid.flux.actions.ActionsObserver
     */
    void notifyState(String identifier, JSONObject action);

    /**
     * Get the identifier of the action.
     *
     * Any unique string identifying the action in the current context. This could for example be
     * a media id for downloads and play-actions.
     *
     * @param action the action to get the id.
     * @return a string identifying the action.
     */
    String getIdentifier(JSONObject action);

}
