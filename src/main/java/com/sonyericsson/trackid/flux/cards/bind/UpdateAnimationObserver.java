package com.sonyericsson.trackid.flux.cards.bind;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listening cards that a bound view starts an animated update (e.g. a height change), so
 * they can follow it.
 */
public class UpdateAnimationObserver {

    /**
     * Listener for update animations.
     */
    public interface Listener {

        /**
         * Called when an update animation starts.
         */
        void onAnimate();
    }

    private static final List<Listener> sListeners = new ArrayList<Listener>();

    private UpdateAnimationObserver() {
    }

    /**
     * Adds a listener; adding the same listener twice has no effect.
     *
     * @param listener the listener.
     */
    public static synchronized void addListener(Listener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener.
     */
    public static synchronized void removeListener(Listener listener) {
        sListeners.remove(listener);
    }

    /**
     * Notifies all listeners that an update animation starts.
     */
    public static void notifyAnimationStart() {
        List<Listener> listeners;
        // A copy, so listeners may remove themselves while notified.
        synchronized (UpdateAnimationObserver.class) {
            listeners = new ArrayList<Listener>(sListeners);
        }
        for (Listener listener : listeners) {
            listener.onAnimate();
        }
    }
}
