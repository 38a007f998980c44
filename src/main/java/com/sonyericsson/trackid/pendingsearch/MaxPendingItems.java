/*
 * Holds the largest number of pending searches allowed, starting at 10 and replaced by a
 * per-country value from the server. The single enum constant is created on first use, and its
 * constructor either fetches right away if the application is already initiated or registers an
 * observer whose onChange starts the fetch later. The fetch builds a country URI from the server
 * APIs, the located country code and the user language, downloads CountryDetails on a background
 * thread and stores the limit in onPostExecute on the main thread. Until a fetch succeeds, or
 * whenever any step yields null, getMaxNumberOfPendingItems returns the current value, which is 10
 * at first.
 */
package com.sonyericsson.trackid.pendingsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.ApplicationStatusObserver;
import com.sonyericsson.trackid.model.CountryDetails;
import com.sonyericsson.trackid.model.MusicProperties;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 * This class represents the max number of pending items allowed in the service
 * provider. The number is fetched from the server on application init.
 *
 * This class is using the Enum singleton pattern
 */
public enum MaxPendingItems {

    /**
     * The JVM creates this constant once, when the enum is first used, which runs the constructor
     * and starts the fetch.
     */
    INSTANCE; // NOPMD : This is correct because of Enum singleton pattern

    private static final int DEFAULT_MAX_NUMBER_OF_PENDING_ITEMS = 10;

    private static final String TAG = MaxPendingItems.class.getSimpleName();

    /**
     * Written only in onPostExecute, and only with a non-null result, so a failed fetch leaves the
     * previous value in place.
     */
    private int mMaxNumberOfPendingItems = DEFAULT_MAX_NUMBER_OF_PENDING_ITEMS;

    public static MaxPendingItems getInstance() {
        return INSTANCE;
    }

    /**
     * Because the constructor starts network work, the first getInstance call triggers the
     * request.
     */
    MaxPendingItems() {
        readMaxNumberOfPendingItems();
    }

    /**
     * @return the number of pending items that's allowed
     */
    public int getMaxNumberOfPendingItems() {
        return mMaxNumberOfPendingItems;
    }

    private void readMaxNumberOfPendingItems() {
        // Fetching before initialization would run without a known country or server APIs, so the
        // fetch waits for the init signal instead.
        if (ApplicationInitializer.getInstance().isAppInitiated()) {
            getMaxNumberOfPendingItemsFromServer();
        } else {
            setupAppInitListener();
        }
    }

    private void setupAppInitListener() {
        Log.d(TAG, "setupAppInitListener");

        ApplicationStatusObserver appStatusObserver = new ApplicationStatusObserver() {

            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "MaxPendingItems.AppInitListener.onChange");
                // Each onChange call starts a new fetch and can replace the stored limit again.
                getMaxNumberOfPendingItemsFromServer();
            }
        };
        appStatusObserver.registerAppInitObserver();
    }

    private String getCountryCode() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            String locatedCountryCode = configManager.getLocatedCountryCode();
            // An empty code is treated like a missing one, so the caller sees null in both cases.
            if (!TextUtils.isEmpty(locatedCountryCode)) {
                return locatedCountryCode;
            }
        }
        return null;
    }

    private Uri getCountryUri() {
        ServerApis apis = ServerApiManager.getServerApis();
        String userCountry = getCountryCode();
        Uri countryUri = null;
        ConfigManager configManager = ConfigManager.getInstance();

        // If the country, the APIs or the config manager is missing, the URI stays null; the task
        // still runs but returns null, leaving the limit unchanged.
        if (!TextUtils.isEmpty(userCountry) && apis != null && configManager != null) {
            // Looks up the country resource by its media type, filling the cc parameter with the
            // located country and lang with the user language.
            countryUri = apis.getUri("application/com.velnenor.acr.countries.country+json", "cc", userCountry,
                    "lang", configManager.getUserLanguage());
        }
        return countryUri;
    }

    private void getMaxNumberOfPendingItemsFromServer() {
        Log.d(TAG, "MaxPendingItems.getMaxNumberOfPendingItemsFromServer");
        Uri countryUri = getCountryUri();

        new AsyncTask<Uri, Void, Integer>() {

            @Override
            protected Integer doInBackground(Uri... params) {
                Integer maxPendingSearches = null;

                if (params.length > 0 && params[0] != null) {
                    Uri countryUri = params[0];
                    Log.d(TAG, "MaxPendingItems.getMaxNumberOfPendingItemsFromServer countryUri " + countryUri);
                    VolleyDownloader<CountryDetails> cDetailsDownloader = new VolleyDownloader<CountryDetails>();
                    CountryDetails countryDetails =
                            cDetailsDownloader.getObjectAndBlock(countryUri.toString(), CountryDetails.class);
                    if (countryDetails != null) {
                        MusicProperties musicProperties = countryDetails.musicProperties;
                        if (musicProperties != null) {
                            maxPendingSearches = musicProperties.maxPendingSearches;
                            Log.d(TAG, "maxPendingSearches " + maxPendingSearches);
                        } else {
                            Log.d(TAG, "Could not read max pending items from server");
                        }
                    }
                }
                return maxPendingSearches;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A null result, for example from a missing URI or missing musicProperties, keeps
                // the earlier value, such as the default 10.
                if (result != null) {
                    mMaxNumberOfPendingItems = result;
                }
            }
        }.execute(countryUri);
    }
}
