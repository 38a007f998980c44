package com.sonyericsson.trackid.pendingsearch;

/**
 * Holder of the PendingSearch singleton. Use this to access the PendingSearch instance.
 */
public class PendingSearchHolder {

    /**
     * @return The PendingSearch instance.
     */
    public static PendingSearch getInstance() {
        // The public way into the package-private controller. Callers only see the PendingSearch
        // interface.
        return PendingSearchController.getInstance();
    }
}
