package com.sonyericsson.trackid.flux.actions;

import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The observer for asynchronous loading of actions.
 *
 * Add as many listeners as you want, with an identifier unique for each item. Do not add duplicate
 * listeners.
 */
public enum ActionsObserver {

    /**
     * Single instance holding all listeners for the process.
     */
    INSTANCE;

    /**
     * Signals no load is in progress.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Signals that an action is loading.
     */
    public static final int STATE_LOADING = 1;

    /**
     * Signals an active state for an action.
     */
    public static final int STATE_ACTIVE = 2;

    /**
     * A listener for getting callbacks when action loading begins and ends.
     */
    public interface Listener {
        /**
         * Called with the state and identifying string when a load starts or stops.
         *
         * @param state {@link #STATE_IDLE} or {@link #STATE_LOADING}.
         * @param identifyingString the string given to indicate which load this signal is about.
         */
        void onState(int state, String identifyingString);
    }

    /**
     * Copy-on-write lets listeners be added or removed from any thread, even while a notification
     * is iterating. A listener added twice is notified twice.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * Add a listener.
     *
     * @param listener The listener that will receive load callbacks.
     */
    public static void addListener(Listener listener) {
        INSTANCE.mListeners.add(listener);
    }

    /**
     * Remove an earlier added listener.
     *
     * @param listener The listener that will no longer receive load callbacks.
     */
    public static void removeListener(Listener listener) {
        INSTANCE.mListeners.remove(listener);
    }

    /**
     * Check the state for an action.
     *
     * The listeners are notified of the current state for the provided identifier.
     *
     * @param identifier the identifier to notify the state for.
     */
    public static void checkState(String identifier, JSONObject action) {
        Actions.checkState(identifier, action);
    }

    /**
     * Notify the state of an action.
     *
     * Identifies the action by the identifyingString.
     *
     * @param state The state to notify.
     * @param identifyingString The action identifier.
     */
    public static void notifyState(final int state, final String identifyingString) {
        // Delivered through ThreadUtils.runOnUiThread, so worker threads such as the one in
        // Actions.launchIntent can notify. Each listener must filter by identifier, because every
        // listener receives every state.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : INSTANCE.mListeners) {
                    listener.onState(state, identifyingString);
                }
            }
        });
    }
}
