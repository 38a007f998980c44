package com.sonyericsson.trackid.flux.actions;

import org.json.JSONObject;

/**
 * A class for simplifying {@link NativeAction} implementations.
 */
public abstract class AbstractNativeAction implements NativeAction {

    /**
     * Default implementation to return null as identifier.
     *
     * @param action The action to get the id for.
     *
     * @see NativeAction#getIdentifier(org.json.JSONObject)
     */
    @Override
    public String getIdentifier(JSONObject action) {
        // Null means ActionsIdentifier keeps using the data's "guid".
        return null;
    }

    /**
     * Default implementation to return true.
     *
     * @see NativeAction#canExecute()
     */
    @Override
    public boolean canExecute() {
        return true;
    }

    /**
     * Default implementation to notify state as idle.
     *
     * @param identifier The identifier to notify the state for.
     * @param action The action to notify the state for.
     *
     * @see com.sonyericsson.trackid.flux.actions.NativeAction#notifyState(String, JSONObject)
     */
    @Override
    public void notifyState(String identifier, JSONObject action) {
        // Actions that have no external state just report idle, so the button stops showing
        // loading.
        ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
    }
}
