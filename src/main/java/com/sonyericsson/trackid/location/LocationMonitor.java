/*
 * Runs fused location updates only while the user is in the app and feeds usable fixes into the
 * most recent history items. start registers an app lifecycle listener. The first time the user
 * enters, a Play services client is built once country features have loaded, provided the country
 * allows sending location data and Play services is usable. Updates start when the client connects
 * with the user still in the app, or directly on later entries. They stop when the user leaves or
 * when a fix within 100 metres arrives, and getLocation returns the last known fix only when it is
 * recent and accurate enough.
 */
package com.sonyericsson.trackid.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.util.concurrent.TimeUnit;

public enum LocationMonitor implements CountryFeatureManager.Listener {
    INSTANCE;

    /**
     * Interval in milliseconds passed to the location request, which also asks for high-accuracy
     * priority.
     */
    private static final int UPDATE_INTERVAL_MS = 5000;
    /**
     * Fixes whose reported accuracy radius is above this many metres are rejected by
     * isLocationAcceptable; exactly 3000 passes.
     */
    private static final float ACCEPTABLE_ACCURACY_METERS = 3000;
    /**
     * Fixes this old or older are rejected, because the age check is strict.
     */
    private static final int ACCEPTABLE_AGE_MINUTES = 90;
    /**
     * A fix whose accuracy radius is strictly under this many metres ends the update session.
     */
    private static final float TARGET_ACCURACY_METERS = 100;

    private LocationManager mLocationManager;
    /**
     * Built once in init and never cleared; null means location is not in use yet, because
     * features have not loaded or the country setting or Play services check ruled it out.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Non-null while an update request is registered; startListening refuses to register a second
     * one.
     */
    private LocationListener mLocationListener;
    /**
     * Read by the connect callback, which can arrive after the user has left, so that updates are
     * not started in the background.
     */
    private boolean mUserInApp;

    public static LocationMonitor getInstance() {
        synchronized (LocationMonitor.class) {
            return INSTANCE;
        }
    }

    /**
     * Nothing is monitored until this is called, since the lifecycle listener is registered only
     * here.
     */
    public static void start() {
        LocationMonitor instance = getInstance();
        instance.startForegroundListener();
    }

    private void startForegroundListener() {
        AppLifecycleListener listener = new AppLifecycleListener() {
            @Override
            public void onUserEnterApp() {
                mUserInApp = true;
                // When init declined to build a client, the client stays null and the next entry
                // into the app tries init again, which picks up a changed country setting.
                if (mGoogleApiClient == null) {
                    if (CountryFeatureManager.getInstance().isLoaded()) {
                        init();
                    } else {
                        // The monitor itself is the listener; onLoaded calls init and then
                        // unregisters it.
                        CountryFeatureManager.getInstance().addListener(LocationMonitor.this);
                    }
                } else {
                    // After the first build, re-entering only restarts updates; if the client is
                    // still connecting, startListening declines and the connect callback starts
                    // them instead.
                    startListening();
                }
            }

            @Override
            public void onUserLeftApp() {
                mUserInApp = false;
                stopListening();
            }
        };
        AppLifecycleWatcher.getInstance().registerListener(listener);
    }

    @Override
    public void onLoaded() {
        Log.d("onLoaded");
        init();
        // Unregistering after init means only the first load triggers it.
        CountryFeatureManager.getInstance().removeListener(this);
    }

    private void init() {
        Log.d("init");
        boolean sendLocationData = CountryFeatureManager.getInstance().sendLocationData();
        // Example: when the country allows location and Play services reports SUCCESS, a client is
        // built and connect is called; when the country disallows it, only a log line is written
        // and the client stays null.
        if (mGoogleApiClient == null && sendLocationData) {
            if (isRequiredPlayServiceAvailable()) {
                mGoogleApiClient = new GoogleApiClient.Builder(AppContext.get())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                if (mUserInApp) {
                                    startListening();
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Log.d("ConnectionSuspended " + i);
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult
                                    connectionResult) {
                                Log.d("ConnectionFailed " + connectionResult.toString());
                            }
                        }).build();
                // connect returns before the connection exists; onConnected later starts listening
                // if the user is still in the app.
                mGoogleApiClient.connect();
            }else {
                Log.e("Required GooglePlayServices not available");
            }
        } else if (mGoogleApiClient != null) {
            Log.d("Already initialized");
        } else {
            Log.d("sendLocationData disabled");
        }
    }

    /**
     * Unlike init, this also requires geocoding support and a user-enabled network or GPS
     * provider; it is true only when all three hold.
     */
    public boolean useLocation() {
        boolean sendLocationData = CountryFeatureManager.getInstance().sendLocationData();
        boolean useGeoCoding = CountryFeatureManager.getInstance().useGeoCoding();
        boolean locationServices = isLocationServicesUserEnabled();

        Log.d("countrySupportsLocation: "+sendLocationData
                +", countrySupportsGeoCoding: "+useGeoCoding
                +", userEnabledLocationServices: "+ locationServices);
        return locationServices && sendLocationData && useGeoCoding;
    }

    /**
     * Only SUCCESS gives true; every other status, including one that needs a Play services
     * update, just logs its name and gives false.
     */
    public static boolean isRequiredPlayServiceAvailable() {
        boolean result = false;
        int statusCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(AppContext.get());
        switch (statusCode) {
            case ConnectionResult.SUCCESS:
                Log.d("SUCCESS");
                result = true;
                break;
            case ConnectionResult.SERVICE_MISSING:
                Log.d("SERVICE_MISSING");
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Log.d("SERVICE_VERSION_UPDATE_REQUIRED");
                break;
            case ConnectionResult.SERVICE_DISABLED:
                Log.d("SERVICE_DISABLED");
                break;
            case ConnectionResult.SERVICE_INVALID:
                Log.d("SERVICE_INVALID");
                break;
            default:
                Log.d("Unknown statusCode");
        }
        return result;
    }

    public void startListening() {
        boolean listeningForLocationUpdates = mLocationListener != null;
        boolean locationServicesEnabledByUser = isLocationServicesUserEnabled();
        boolean isConnected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
        // The first matching reason is logged; the last message covers both providers being
        // switched off and a client that exists but has not connected yet.
        if (listeningForLocationUpdates || !locationServicesEnabledByUser || !isConnected) {
            if (mLocationListener != null) {
                Log.d("Already listening. Will not register listener");
            } else if (mGoogleApiClient == null) {
                Log.d("Not using location");
            } else {
                Log.d("No location provider available. Will not listen to location data");
            }
        } else {
            // The permission is checked before requesting updates, and a SecurityException from
            // the request is still caught and logged.
            if (Permissions.check(Permission.LOCATION)) {
                try {
                    Log.d("requestLocationUpdates");
                    Listener listener = new Listener();
                    LocationRequest request = new LocationRequest()
                            .setInterval(UPDATE_INTERVAL_MS)
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                            request, listener);
                    // The listener is stored only after the request call returns, so a
                    // SecurityException leaves it null and a later call can try again.
                    mLocationListener = listener;
                } catch (SecurityException e) {
                    Log.e("SecurityException, missing location permission");
                }
            } else {
                Log.d("missing location permissions");
            }
        }
    }

    private boolean isLocationServicesUserEnabled() {
        boolean locationServices = false;
        try {
            // The LocationManager is fetched on first use and kept for later calls.
            if (mLocationManager == null) {
                mLocationManager = (LocationManager)AppContext.get().
                        getSystemService(Context.LOCATION_SERVICE);
            }
            if (mLocationManager != null) {
                // Either the network provider or the GPS provider being on counts as enabled.
                locationServices = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        || (mLocationManager.isProviderEnabled(
                        LocationManager.GPS_PROVIDER));
            }
        } catch (SecurityException e) {
            Log.e("SecurityException, missing location permission");
        }
        return locationServices;
    }

    private void stopListening() {
        Log.d("stopListening");

        // When the client is not connected, no removal is requested and mLocationListener keeps
        // its value.
        if (mLocationListener != null && mGoogleApiClient != null
                && mGoogleApiClient.isConnected()) {
            try {
                PendingResult<Status> statusPendingResult = LocationServices.FusedLocationApi
                        .removeLocationUpdates(mGoogleApiClient, mLocationListener);
                statusPendingResult.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Log.d("stop status " + status.toString());
                    }
                });
                Log.d("stopListening requested");
                // Cleared as soon as removal is requested rather than when the callback reports
                // its status, so startListening can register again right away.
                mLocationListener = null;
            } catch (SecurityException e) {
                Log.e("SecurityException, missing location permission");
            }
        }
    }

    public Location getLocation() {
        Location location = null;
        // Returns null without the permission or before the client is built; getLastLocation may
        // itself return null, which isLocationAcceptable rejects.
        if (Permissions.check(Permission.LOCATION) && mGoogleApiClient != null) {
            try {
                Location tmpLocation = LocationServices.FusedLocationApi.
                        getLastLocation(mGoogleApiClient);
                if (isLocationAcceptable(tmpLocation)) {
                    location = tmpLocation;
                }
            } catch (SecurityException e) {
                Log.e("SecurityException, missing location permission");
            }
        }
        return location;
    }

    private boolean isLocationAcceptable(Location location) {
        boolean isLocationAcceptable = false;
        if (location != null) {
            // Age is the current wall-clock time minus the fix's own time, in milliseconds.
            long locationAge = System.currentTimeMillis() - location.getTime();
            boolean locationIsFresh =
                    locationAge < TimeUnit.MINUTES.toMillis(ACCEPTABLE_AGE_MINUTES);
            boolean accuracyIsAcceptable = location.getAccuracy() <= ACCEPTABLE_ACCURACY_METERS;
            // Example: a fix 30 minutes old with 50 m accuracy passes; a fix 90 minutes old, or
            // one with 3500 m accuracy, fails.
            isLocationAcceptable = locationIsFresh && accuracyIsAcceptable;
            Log.d("location acceptable? " + isLocationAcceptable +
                    " acc:" + location.getAccuracy() + " delta:" +
                    TimeUnit.MILLISECONDS.toMinutes(locationAge) + "min");
        }
        return isLocationAcceptable;
    }

    private class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                float accuracy = location.getAccuracy();
                Log.d("Location accuracy: " + accuracy);
                // Acceptance and stopping are checked separately: a 2000 m fix updates history but
                // updates continue, a 50 m fix updates and stops, and a 50 m fix older than ninety
                // minutes stops without updating history.
                if (isLocationAcceptable(location)) {
                    HistoryHolder.getHistory().updateLocationDataForRecent(location);
                }
                if (accuracy < TARGET_ACCURACY_METERS) {
                    Log.d("location is good, stop listening");
                    stopListening();
                }
            }
        }
    }
}
