package com.sonyericsson.trackid.stores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Identifier;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Store;
import com.velnenor.trackidcommon.models.StoreExtra;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used to launch popups for shops based on {@link Identifier} supplied.
 *
 */
public class StoreHelper {

    private List<Identifier> mIdentifiers = new ArrayList<>();
    private List<Store> mAvailable = new ArrayList<>();
    /**
     * Held weakly so the helper, which the dialog listener keeps alive, does not keep the activity
     * alive. Every use checks for null.
     */
    private WeakReference<Activity> mActivityReference;

    /**
     * Default constructor used to pass references to class required for this
     * helper to function properly.
     *
     * @param context Required to be a valid Activity context, otherwise functions will fail.
     * @param identifiers List of {@link Identifier}s that should be checked against stores.
     */
    private StoreHelper(Context context, List<Identifier> identifiers) {
        // A non-Activity context leaves the reference null and no stores set up, so
        // launchStoresPopup then shows nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            mActivityReference = new WeakReference<>(activity);

            // Must run after the reference is set, because intent stores are resolved through the
            // activity's package manager.
            addStores(identifiers);
        }
    }

    /**
     * Launch a popup containing available stores for the identifiers.
     *
     * @param context Context used.
     * @param identifiers The identifiers that should be checked for stores.
     */
    public static void launchStoresPopup(Context context, List<Identifier> identifiers) {
        StoreHelper storeHelper = new StoreHelper(context, identifiers);
        storeHelper.launchStoresPopup();
    }

    /**
     * Launch the actual popup.
     *
     * Note: The popup will only show if there are stores available.
     */
    private void launchStoresPopup() {
        Log.d("Launching dialog..");

        Activity activity = getActivity();
        // Skips showing a dialog on an activity that is already going away.
        if (activity != null && !activity.isFinishing()) {
            if (hasStores()) {
                FragmentManager fragmentManager = activity.getFragmentManager();

                StoreDialog dialog = new StoreDialog();
                // The listener captures this helper, so the helper lives as long as the dialog.
                // Cancelling does nothing.
                dialog.setup(mAvailable, new StoreDialog.OnShopSelectedListener() {
                    @Override
                    public void shopSelectionCancelled() {
                    }

                    @Override
                    public void onShopSelected(Store store) {
                        visitStore(store);
                    }
                });
                dialog.show(fragmentManager, StoreDialog.class.getSimpleName());
            }
        }
    }

    /**
     * @return boolean indicating if this helper has any stores for the identifiers supplied.
     */
    private boolean hasStores() {
        return mAvailable != null && !ListUtils.isEmpty(mAvailable);
    }

    /**
     * Check which links generates valid stores and add them to the list of available.
     *
     * @return boolean indicating if any stores are available.
     */
    private boolean setupStores() {
        // Check each identifier for shops
        for (Identifier identifier : mIdentifiers) {
            // Identifiers with an intent become intent stores, the others web stores
            Store store;
            // An identifier with an intent never falls back to a web store, even when its intent
            // cannot be resolved and it has a web link.
            if (identifier.intent != null) {
                store = createIntentStore(identifier);
            } else {
                store = createWebStore(identifier);
            }

            if (store != null) {
                // Add the store identifier to supported list
                mAvailable.add(store);
            }
        }

        Log.d("stores size : " + mAvailable.size());

        return !ListUtils.isEmpty(mAvailable);
    }

    private Store createIntentStore(Identifier identifier) {
        Store store = null;
        if (isTrackDownloadSupported(identifier.intent.action)) {
            store = new Store(identifier);
            store.storeType = Store.StoreType.INTENT;
        }
        return store;
    }

    private Store createWebStore(Identifier identifier) {
        Store store = null;
        // Only a link with rel "shop.web" makes a web store; identifiers without one are dropped.
        Link link = identifier.getLinkWithRel("shop.web");
        if (link != null) {
            store = new Store(identifier);
            store.storeType = Store.StoreType.WEB;
            store.href = link.href;
        }
        return store;
    }

    /**
     * Called to add a list of identifiers to this helper to check for available stores.
     *
     * @param identifierList List of Identifier objects that should be checked for stores.
     */
    private void addStores(List<Identifier> identifierList) {
        if (mIdentifiers != null) {
            // Replaces rather than appends, and a null list leaves no identifiers.
            mIdentifiers.clear();

            if (identifierList != null) {
                mIdentifiers.addAll(identifierList);
            }
        }

        // Clear the stores since we are resetting them
        if (mAvailable != null) {
            mAvailable.clear();
        }

        setupStores();
    }

    /**
     * Called when visiting a store.
     *
     * @param store Available {@link Store} that was chosen to be visited.
     *
     * @return boolean idicating the event was handled, false otherwise.
     */
    private boolean visitStore(Store store) {
        boolean handledEvent = false;

        Activity activity = getActivity();
        if (activity != null) {
            // Tracked before launching, so a visit counts even if the launch then fails or the
            // store type is neither INTENT nor WEB.
            gaTrackStoreVisit(store);

            // Other store types launch nothing and return false.
            if (store.storeType == Store.StoreType.INTENT) {
                Log.d("Visiting INTENT store..");
                launchTrackDownload(store);
                handledEvent = true;
            } else if (store.storeType == Store.StoreType.WEB) {
                Log.d("Visiting WEB store..");
                startBrowser(store.href);
                handledEvent = true;
            }
        }

        return handledEvent;
    }

    /**
     * @return the activity supplied to the constructor.
     */
    private Activity getActivity() {
        Activity activity = null;

        if (mActivityReference != null) {
            activity = mActivityReference.get();
        }

        return activity;
    }

    /**
     * Will check if the device can handle the action supplied.
     *
     * @param action {@link String} to check for.
     *
     * @return boolean indicating support.
     */
    private boolean isTrackDownloadSupported(String action) {
        boolean isSupported = false;

        Log.d("Searching for : " + action);

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(action);
            // Checked with the same action and flag that launchTrackDownload builds, though
            // without the extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Will launch the store's intent action with its extras.
     *
     * @param store storeType that represents the track.
     */
    private void launchTrackDownload(Store store) {
        Activity activity = getActivity();
        if (activity != null) {
            // A store without an intent or with an empty action launches nothing.
            if (store.intent != null && !TextUtils.isEmpty(store.intent.action)) {
                Intent intent = new Intent(store.intent.action);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!ListUtils.isEmpty(store.intent.extras)) {
                    for (StoreExtra extra : store.intent.extras) {
                        // Extras with a repeated name overwrite earlier ones.
                        intent.putExtra(extra.name, extra.value);
                    }
                }
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Use an intent to start a (web) browser for the given url.
     *
     * @param url {@link String} to open in browser.
     */
    private void startBrowser(String url) {
        Log.d("Visiting WEB : " + url);

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                final String toastMsg = Res.string(R.string.play_preview_error_message);
                Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called to track a store visit in Google Analytics.
     *
     * @param store {@link Store} that was visited.
     */
    private void gaTrackStoreVisit(Store store) {
        // Stores without a provider are not tracked. Locale.US keeps the upper-cased label
        // independent of the device language.
        if (store != null && store.provider != null) {
            GoogleAnalyticsTracker.getInstance().trackEvent(
                    "TRACK ACTIONS",
                    "DOWNLOAD",
                    store.provider.toUpperCase(Locale.US),
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }
}
