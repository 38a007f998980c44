package com.velnenor.trackidcommon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Monitors the network connectivity and notifies listeners of changes. Will fire a callback with
 * delay after a network change has been detected.
 */
public class NetworkMonitor {
    /**
     * Debounce window. The first change starts the timer, and later changes inside it only update
     * isOnline. Listeners get the state current when the timer fires.
     */
    private static final long NOTIFICATION_DELAY_MILLIS = 3000L;

    private static NetworkMonitor instance;

    private final ConnectivityManager connectivityManager;
    private CopyOnWriteArraySet<NetworkChangeListener> networkChangeListeners;

    /**
     * This flag will indicate if we are currently connected to a network or not. It is used to keep
     * track of network status changes.
     */
    private boolean isOnline;

    private Timer notificationDelayTimer;

    /**
     * Listener for network changes.
     */
    public interface NetworkChangeListener {

        /**
         * Called when the network has been connected.
         */
        void onNetworkConnected();

        /**
         * Called when the network has been disconnected.
         */
        void onNetworkDisconnected();
    }


    /**
     * To get an instance of the NetworkMonitor use {@link #getInstance()}.
     */
    private NetworkMonitor() {
        Context context = AppContext.get();
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkChangeListeners = new CopyOnWriteArraySet<>();
        // Safe to call here because notificationDelayTimer is still null, so no notification is
        // posted during construction.
        isOnline = isOnline();
        NetworkChangeBroadCastReceiver receiver = new NetworkChangeBroadCastReceiver();
        context.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Get an instance of the NetworkMonitor.
     *
     * @return An instance of the NetworkMonitor.
     */
    public static NetworkMonitor getInstance() {
        // Created lazily under the class lock so only one receiver is ever registered. The
        // receiver is never unregistered and lives as long as the process.
        synchronized (NetworkMonitor.class) {
            if (instance == null) {
                instance = new NetworkMonitor();
            }

            return instance;
        }
    }

    /**
     * Checks if this device has a data connection to the network.
     *
     * @return {@code true} if this device has a data connection.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        try {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isOnline = networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
            // A SecurityException is treated as online so callers still try the network. The
            // exception is reported to analytics.
            isOnline = true;
            GoogleAnalyticsTracker.getInstance().trackException(e);
        }

        // If a delayed notification is still pending we should notify all listeners about the
        // correct status.
        if (notificationDelayTimer != null) {
            notifyAllListeners();
        }

        return isOnline;
    }

    /**
     * Notify all listeners of the current network state.
     */
    private void notifyAllListeners() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable runs on the UI thread, so it reflects any
                // change made after posting.
                if (isOnline) {
                    notifyListenersOnConnected();
                } else {
                    notifyListenersOnDisconnected();
                }
            }
        });
    }

    /**
     * Registers a listener for network change events.
     *
     * @param networkChangeListener A class that implements {@link NetworkChangeListener}.
     */
    public void addNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        synchronized (this) {
            // Set semantics make adding the same listener twice a no-op. The copy-on-write set
            // lets the notify loops iterate without this lock.
            networkChangeListeners.add(networkChangeListener);
        }
    }

    /**
     * Removes a registered network change event listener.
     *
     * @param networkChangeListener A class that implements {@link NetworkChangeListener}.
     */
    public void removeNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        synchronized (this) {
            networkChangeListeners.remove(networkChangeListener);
        }
    }

    /**
     * Checks if we are connected over mobile data, if we are not connected at all the returned
     * value will be {@code false}.
     *
     * @return {@code true} if we are connected over mobile data.
     */
    public boolean isConnectedOverMobileData() {
        boolean isConnectedOverMobileData = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            isConnectedOverMobileData =
                    networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return isConnectedOverMobileData;
    }

    /**
     * Will add a delay before notifying listeners.
     */
    private void setConnected(boolean connected) {
        // The state is updated immediately, but a timer starts only if none is pending. Rapid
        // flips produce one notification carrying the last state.
        isOnline = connected;
        if (notificationDelayTimer == null) {
            notificationDelayTimer = Timer.startTimer(NOTIFICATION_DELAY_MILLIS, new Runnable() {
                @Override
                public void run() {
                    Log.d();
                    notifyAllListeners();
                }
            });
        }
    }

    /**
     * Notify all listeners when the network is detected as available.
     */
    private void notifyListenersOnConnected() {
        Log.d();
        // The timer is cleared before listeners run, so a change they trigger starts a fresh delay
        // instead of being swallowed.
        cancelNotificationDelayTimer();
        for (NetworkChangeListener networkChangeListener: networkChangeListeners) {
            networkChangeListener.onNetworkConnected();
        }
    }

    /**
     * Notify all listeners when the network is detected as unavailable.
     */
    private void notifyListenersOnDisconnected() {
        Log.d();
        cancelNotificationDelayTimer();
        for (NetworkChangeListener networkChangeListener: networkChangeListeners) {
            networkChangeListener.onNetworkDisconnected();
        }
    }

    /**
     * Cancel any delay notification timers.
     */
    private void cancelNotificationDelayTimer() {
        if (notificationDelayTimer != null) {
            notificationDelayTimer.cancel();
            notificationDelayTimer = null;
        }
    }

    /**
     * Listener for network changes.
     */
    private class NetworkChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                Log.d("Got network state change: " + detailedState.name());

                // Only transitions against isOnline count. CONNECTED while already online, or
                // DISCONNECTED while offline, is ignored.
                if (detailedState.equals(NetworkInfo.DetailedState.CONNECTED) && !isOnline) {
                    setConnected(true);
                } else if ((detailedState.equals(NetworkInfo.DetailedState.DISCONNECTING)
                        || detailedState.equals(NetworkInfo.DetailedState.DISCONNECTED))
                        && isOnline) {
                    setConnected(false);
                } else {
                    Log.d("Got a state that we do not care about. Doing nothing.");
                }
            } else {
                Log.d("No active network. Data connection not available.");
                // Unlike the branches above, this runs even when already offline, so a repeated
                // disconnected notification can be sent.
                setConnected(false);
            }
        }
    }
}
