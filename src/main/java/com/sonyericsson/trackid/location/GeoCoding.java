/*
 * Turns a history item's coordinates into a "city, country" label on a background thread and hands
 * it back on the UI thread. The lookup first waits for the country feature settings to load. It
 * skips items that already have a label or lack coordinates. It then asks the shared GeoCache and
 * falls back to the platform Geocoder, whose answer is written back into the cache. A persisted
 * flag mirrors the country's geocoding setting, and when that setting turns off, the cache is
 * emptied on its own thread.
 */
package com.sonyericsson.trackid.location;

import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.StringUtils;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;
import java.util.Locale;

public class GeoCoding {

    /**
     * Shared by all lookups; GeoCache locks its own methods, so several lookup threads can use it
     * at once.
     */
    private static GeoCache sGeoCache = new GeoCache();
    /**
     * Last known value of the country geocoding feature; it is read from settings at class load
     * and rewritten by useGeoCoding whenever the loaded country value differs.
     */
    private static boolean sSettingGeoCoding = Settings.getBool(
            Settings.Feature.LOCATION_USE_GEO_CODING, false);

    public static void reversedGeoLookup(final HistoryItem historyItem,
            @NonNull final Listener listener) {
        final CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        // The listener removes itself before retrying, so it fires once and the retry then finds
        // the manager loaded.
        if (!featureManager.isLoaded()) {
            featureManager.addListener(new CountryFeatureManager.Listener() {
                @Override
                public void onLoaded() {
                    featureManager.removeListener(this);
                    reversedGeoLookup(historyItem, listener);
                }
            });
        } else if (shallReverseGeocodingBePerformed(historyItem)){
            // Each lookup gets a new thread, because both the cache query and the Geocoder call
            // block.
            Thread reverseGeoLocationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String geoLocation = resolveGeoCode(historyItem);
                    postExecute(geoLocation);
                }

                private String resolveGeoCode(HistoryItem historyItem) {
                    String geoLocation;
                    geoLocation = sGeoCache.getLocation(
                            historyItem.getLatitude(),
                            historyItem.getLongitude());
                    if (geoLocation == null) {
                        geoLocation = requestGeoCoding(historyItem.getLatitude(),
                                historyItem.getLongitude());
                    }
                    return geoLocation;
                }

                private void postExecute(final String result) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null result leaves the item untouched and the listener
                            // is never called, so callers get no failure signal.
                            if (!TextUtils.isEmpty(result)) {
                                historyItem.setGeoLocationCity(result);
                                listener.onResolved();
                            }
                        }
                    });
                }
            });
            reverseGeoLocationThread.start();
        }
    }

    private static boolean shallReverseGeocodingBePerformed(@NonNull HistoryItem historyItem) {
        boolean performGeocoding = false;
        // A latitude or a longitude of exactly 0 counts as missing, so a point on the equator or
        // the prime meridian is never looked up.
        if (TextUtils.isEmpty(historyItem.getGeoLocationCity())
                && useGeoCoding()
                && historyItem.getLatitude() != 0
                && historyItem.getLongitude() != 0) {
            performGeocoding = true;
        }
        return performGeocoding;
    }

    private static boolean useGeoCoding() {
        boolean result = false;
        // Until the country features load this returns false and leaves the stored flag as it is.
        if (CountryFeatureManager.getInstance().isLoaded()) {
            result = CountryFeatureManager.getInstance().useGeoCoding();

            if (sSettingGeoCoding != result) {
                Settings.setBool(Settings.Feature.LOCATION_USE_GEO_CODING, result);
                sSettingGeoCoding = result;
                // Clearing runs off the calling thread because it opens the database, and it
                // happens only when the setting changes to false.
                if (!result) {
                    Thread geoCacheClearThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sGeoCache.clear();
                        }
                    });
                    geoCacheClearThread.start();
                }
            }
        }
        return result;
    }

    private static String requestGeoCoding(double latitude, double longitude) {
        String location = null;
        try {
            Log.d("requestGeoCoding, location: lat-" + latitude + " lon-" + longitude
                    + " Locale: " + Locale.getDefault());
            Geocoder geocoder = new Geocoder(TrackIdApplication.getAppContext(),
                    Locale.getDefault());
            // Asks for at most one address.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                String city = addresses.get(0).getLocality();
                String country = addresses.get(0).getCountryName();
                // Uses city and country when both are non-blank, city alone when only the city is,
                // and otherwise the country name, which may itself be blank or null.
                if (StringUtils.isNotBlank(city) && StringUtils.isNotBlank(country)) {
                    location = city + ", " + country;
                } else if (StringUtils.isNotBlank(city)) {
                    location = city;
                } else {
                    location = country;
                }
                Log.d("Address[0]: " + addresses.get(0).toString());
                // Caches the composed label under this point's key, so a later lookup for a point
                // with the same key is answered without the Geocoder.
                sGeoCache.addLocation(latitude, longitude, location);
            }
        } catch (Exception e) {
            // Geocoding failures are not critical; they are only logged.
            Log.e("GeoCoder service not available");
        }
        return location;
    }

    public interface Listener {
        void onResolved();
    }
}
