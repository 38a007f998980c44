package com.sonyericsson.trackid.permissions;

import java.util.ArrayList;

/**
 * Helper class for registration of PermissionsGrantedListener
 */
public class PermissionsGrantedListeners {
    /**
     * This is a static registry, so a listener stays registered until remove is called with it.
     */
    private static ArrayList<PermissionsGrantedListener> listeners
            = new ArrayList<PermissionsGrantedListener>();

    private PermissionsGrantedListeners() {
        //NoP
    }

    /**
     * Add new listener
     */
    public static void add(PermissionsGrantedListener listener) {
        // Duplicates are allowed, and a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Remove a listener
     */
    public static void remove(PermissionsGrantedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notify listeners that permissions has been granted
     *
     * @param requestCode - the request code that was used in the request
     */
    public static void notify(int requestCode) {
        // The loop walks the live list, so listeners must not add or remove themselves during the
        // callback.
        for (PermissionsGrantedListener listener : listeners) {
            listener.onPermissionsGranted(requestCode);
        }
    }
}
