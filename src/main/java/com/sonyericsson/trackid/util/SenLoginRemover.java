package com.sonyericsson.trackid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.SENHelper;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Handle SEN login status.
 * <p>
 * Listen for if user has logged in, used for notifying the user if SEN has been removed.
 */
public enum SenLoginRemover {
    /**
     * This is a single-element enum, so mListener is shared by every caller of the static methods.
     */
    INSTANCE;

    private Listener mListener;

    /**
     * Check if SEN is logged in.
     * If user has logged in, start listening for the history sync to complete so that SEN can
     * be logged out and the user notified about it.
     */
    public static void start() {
        Log.d("");
        // When SEN is not logged in, no receiver is registered and nothing else happens.
        if (SENHelper.isLoggedIn()) {
            Log.d("isLoggedInSEN");
            listenForHistorySyncComplete();
        }
    }

    /**
     * Setup a listener.
     * Set a listener to notify when SEN has logged out.
     *
     * @param listener The listener.
     */
    public static void setListener(Listener listener) {
        Log.d("");
        // This replaces any earlier listener. Passing null means a logout only sets the dialog
        // flag.
        INSTANCE.mListener = listener;
    }

    /**
     * Each call registers a new receiver. Calling start() twice while logged in makes each sync
     * broadcast run the logout steps twice.
     */
    private static void listenForHistorySyncComplete() {
        BroadcastReceiver historySyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("History sync complete");
                if (!SENHelper.isLoggedIn()) {
                    return;
                }
                // The flag is set before the logout and the callback, so a listener that reads it
                // sees true.
                Settings.setBool(Settings.Feature.SHOW_SEN_REMOVED_DIALOG, true);
                SENHelper.setLoggedIn(false);
                if (INSTANCE.mListener != null) {
                    INSTANCE.mListener.onSenLoggedOut();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velnenor.history.sync.complete");
        LocalBroadcastReceivers.register(historySyncReceiver, intentFilter);
    }

    public interface Listener {

        /**
         * When SEN is logged out and the sync is complete.
         */
        void onSenLoggedOut();
    }
}
