/*
 * Tracks the device location through the network provider behind one shared instance.
 * startListening first replaces the held fix with the last known network fix, or null when that
 * fix is older than ten minutes or no better than 100 m. It then registers a new Listener only if
 * the provider is enabled, none is active and no good cached fix exists. The Listener keeps the
 * most accurate fix it sees and stops after a fix under 100 m or after ten updates. getLocation
 * returns the held fix, which may be null.
 */
package com.sonyericsson.trackid;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.velnenor.trackidcommon.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of the device location using the network location provider.
 */
public class LocationMonitor {

    private static final String TAG = LocationMonitor.class.getSimpleName();

    /**
     * Minimum interval for updates; the distance argument is 0, so only time throttles them.
     */
    private static final int MIN_TIME_MS = 5000;

    private static final int MAX_NUMBER_OF_UPDATES = 10;
    /**
     * Used both to accept a cached fix and to end listening early.
     */
    private static final float CLOSE_ENOUGH_METERS = 100;

    private static final int TOO_OLD_MINUTES = 10;

    private static LocationMonitor sInstance;

    private Location mLocation;
    private LocationManager mLocationManager;
    private LocationListener mNetworkListener;
    private boolean listening;

    /**
     * The LocationManager is used only on the first call; later arguments are ignored.
     */
    public static synchronized LocationMonitor getInstance(LocationManager locationManager) {
        if (sInstance == null) {
            sInstance = new LocationMonitor(locationManager);
        }
        Log.d(TAG, "Returning singleton instance");
        return sInstance;
    }

    private LocationMonitor(LocationManager locationManager) {
        mLocationManager = locationManager;
        listening = false;
    }

    /**
     * This method will configure Location Manager and register a listener
     */
    public void startListening() {
        // Runs first, so a stale cached fix is cleared to null before deciding whether to listen,
        // even one the Listener delivered earlier.
        extractLastKnownLocation();

        boolean isNetworkEnabled  = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean locationGoodEnough = isLocationGoodEnough(mLocation);

        // We should start listening only if we do not already listen.
        if (isNetworkEnabled && !listening && !locationGoodEnough) {
            Log.d(TAG, "Starting to listen to location");

            Log.d(TAG, "Adding network listener");
            mNetworkListener = new Listener();
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, 0, mNetworkListener);
            listening = true;
        } else {
            if (listening) {
                Log.d(TAG, "Already listening. Will not register listener");
            } else if (locationGoodEnough) {
                Log.d(TAG, "Current position is good enough. Will not register listener");
            } else {
                Log.d(TAG, "No location provider available. Will not listen to location data");
            }
        }

    }

    /**
     * Clearing the flag lets the next startListening register a fresh Listener whose update count
     * starts at zero.
     */
    public void stopListening() {
        if (mNetworkListener != null) {
            mLocationManager.removeUpdates(mNetworkListener);
        }

        listening = false;
    }

    public Location getLocation() {
        return mLocation;
    }

    private void extractLastKnownLocation() {
        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (isLocationGoodEnough(location)) {
            mLocation = location;
        } else {
            mLocation = null;
        }
    }

    private boolean isLocationGoodEnough(Location location) {
        boolean tooOld = false;
        boolean accuracyGoodEnough = false;
        boolean makeSense = false;
        if (location != null) {
            // For example, a fix taken 11 minutes ago gives 660000 ms, which exceeds 600000 ms, so
            // it is too old; accuracy 50 passes, exactly 100 fails.
            long timeSinceMeasure = System.currentTimeMillis() - location.getTime();
            tooOld = timeSinceMeasure > TimeUnit.MINUTES.toMillis(TOO_OLD_MINUTES);
            accuracyGoodEnough = location.getAccuracy() < CLOSE_ENOUGH_METERS;
            makeSense = accuracyGoodEnough && !tooOld;
        }

        return makeSense;
    }

    private class Listener implements LocationListener {

        /**
         * Counts per Listener instance, so each new registration restarts the count.
         */
        private int numberOfLocationUpdates = 0;

        @Override
        public void onLocationChanged(Location location) {
            numberOfLocationUpdates++;
            Log.d(TAG, "New location. "
                    + numberOfLocationUpdates + " out of " + MAX_NUMBER_OF_UPDATES);

            // The first fix is taken whatever its accuracy and skips the early-stop check; only
            // the update limit applies to it.
            if (mLocation == null) {
                mLocation = location;
            } else {
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    Log.d(TAG, "Location accuracy: " + accuracy);

                    // Ties replace the held fix, so an equally accurate newer fix wins.
                    if (accuracy <= mLocation.getAccuracy()) {
                        mLocation = location;
                        Log.d(TAG, "Will use the new location with better accuracy: " + accuracy);
                    }

                    // Tests the new fix even when it was not adopted: held accuracy 30 and new 80
                    // keep the old fix but still stop listening.
                    if (accuracy < CLOSE_ENOUGH_METERS) {
                        stopListening();
                        Log.d(TAG, "Accuracy good enough. Stop listening for position");
                    }
                }
            }

            // Can run after the accuracy stop above, calling stopListening a second time.
            if (numberOfLocationUpdates >= MAX_NUMBER_OF_UPDATES) {
                Log.d(TAG, "Max number of updates received. Will unregister listener for provider.");
                //Max number of update received, we will not listen for position any more.
                stopListening();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "Status changed to " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, provider + " enabled");
            // Goes through the normal checks, so no second listener is added while one is active.
            startListening();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, provider + " disabled");
            // Resets the flag so a later enable can register again.
            stopListening();
        }

    }
}
