// Stand-in for Google Play services location (not available here): no fix is ever delivered.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                LocationRequest request, LocationListener listener) {
            return new PendingResult<>(new Status(0, null));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                LocationListener listener) {
            return new PendingResult<>(new Status(0, null));
        }
    }
}
