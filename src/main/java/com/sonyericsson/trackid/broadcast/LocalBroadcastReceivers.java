package com.sonyericsson.trackid.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sonyericsson.trackid.TrackIdApplication;

/**
 * LocalBroadcastReceivers utility class for registering and unregistering receivers.
 */
public class LocalBroadcastReceivers {

    /**
     * Register receiver.
     *
     * @param receiver The class instance of the class that wants to be a receiver
     * @param intentFilter The type of Intent filter serve to
     */
    public static void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Registered on the application-wide manager. Receivers keep receiving until they are
        // unregistered through the same manager.
        LocalBroadcastManager.getInstance(TrackIdApplication.getAppContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregister a receiver.
     *
     * @param receiver The class instance of the class that wants to stop being a receiver
     */
    public static void unregister(BroadcastReceiver receiver) {
        // Removes the receiver from every filter it was registered with.
        LocalBroadcastManager.getInstance(TrackIdApplication.getAppContext()).unregisterReceiver(receiver);
    }
}
