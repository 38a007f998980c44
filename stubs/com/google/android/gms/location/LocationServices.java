// Stand-in for Google Play services location (not available here): hands on to the device's
// LocationManager, taking the newest last fix of the enabled providers and their updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> mForwards = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            Location newest = null;
            for (String provider : manager(client).getProviders(true)) {
                Location last = manager(client).getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            return newest;
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                LocationRequest request, LocationListener listener) {
            android.location.LocationListener forward = listener::onLocationChanged;
            mForwards.put(listener, forward);
            for (String provider : manager(client).getProviders(true)) {
                // Each enabled provider reports to the listener on its own, so fixes from several
                // providers can interleave, unlike the fused provider, which delivers one merged
                // stream.
                manager(client).requestLocationUpdates(provider, request.getInterval(), 0, forward,
                        Looper.getMainLooper());
            }
            return new PendingResult<>(new Status(0, null));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                LocationListener listener) {
            android.location.LocationListener forward = mForwards.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
            return new PendingResult<>(new Status(0, null));
        }
    }
}
