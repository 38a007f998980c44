/*
 * Gates app startup on the legal disclaimer: once it is accepted, either read from shared
 * preferences at construction or stored later, a background thread bootstraps the server APIs,
 * fetches country details and validates the app version, then on the UI thread hands the details
 * to CountryFeatureManager and notifies registered listeners. The app counts as initiated only
 * when the disclaimer is accepted and AppRequestUpdate holds a result other than NOT_SET or
 * UNEXPECTED_ERROR. A failed bootstrap or country fetch registers a one-shot network listener that
 * retries when connectivity returns. Worker threads can block on waitForInitializedSynchronously
 * for up to ten seconds.
 */
package com.sonyericsson.trackid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.sonyericsson.trackid.ads.AdTestDevices;
import com.sonyericsson.trackid.analytics.Analytics;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.location.LocationMonitor;
import com.sonyericsson.trackid.model.CountryDetails;
import com.sonyericsson.trackid.tracking.TrackingPrefs;
import com.sonyericsson.trackid.util.TrackIdConstants;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A singleton object. It provides health check flags for if the application
 * has been properly initiated. It also allows views to register listeners that gets notified
 * when the the initialization has completed.
 */
public enum ApplicationInitializer {

    /**
     * The singleton instance.
     */
    INSTANCE;

    /**
     * Called on the UI thread from notifyAppInitialized, and only after a discovery run leaves
     * isAppInitiated true.
     */
    public interface Listener {
        void onInitComplete();
    }

    private static final String SHARED_PREFS_LEGAL = "legal";
    private static final String SHARED_PREFS_LEGAL_ACCEPTED = "DisclaimerAccepted";
    /**
     * notifyAppInitialized iterates a copy of this list, so a listener may remove itself during
     * its callback, as the one in countDownLatchAfterInit does.
     */
    private List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Stops a second discovery thread from starting while one is running; it is cleared on the UI
     * thread when the run ends, whether or not it succeeded.
     */
    private boolean mIsInitializingDiscoveryApi = false;
    private boolean mLegalDisclaimerAccepted;

    /**
     * The enum constructor runs once, on first access to INSTANCE. Features that need the
     * disclaimer start here only if it was accepted in an earlier session; otherwise
     * storeDisclaimerAccepted starts them.
     */
    private ApplicationInitializer() {
        long start = Log.performanceEnter();
        mLegalDisclaimerAccepted = readLegalDisclaimer();

        Font.setDefaultForApplication();
        Analytics.init();

        if (mLegalDisclaimerAccepted) {
            initFeaturesThatRequireAcceptLegalDisclaimer();
        }

        Log.performanceExit(start);
    }

    /**
     * @return Singleton instance
     */
    public static ApplicationInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the ApplicationInitializer which triggers
     * the loading of the discovery api.
     */
    public static void start() {
        // Touching INSTANCE runs the constructor on the first call; later calls do nothing.
        getInstance();
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void initFeaturesThatRequireAcceptLegalDisclaimer() {
        // When the disclaimer is accepted initialize libs that we don't initialize
        // before the disclaimer is accepted.
        initDiscoveryApiAsync();
        Login.applyAnalyticsLoginType();
        LocationMonitor.start();
        TrackingPrefs.init();
        AdTestDevices.registerTestDevices();
    }

    /**
     * Checks if init of ApplicationInitializer is complete
     */
    public static synchronized boolean isAppInitiated() {
        // Both parts matter: with the disclaimer accepted but a failed country fetch,
        // validateVersion never runs, AppRequestUpdate stays NOT_SET, and this returns false.
        return INSTANCE.isLegalDisclaimerAccepted() && AppRequestUpdate.isInitialized();
    }

    /**
     * Fetches the server apis and CountryDetails in a separate thread.
     */
    private void initDiscoveryApiAsync() {
        // Skips the run once AppRequestUpdate has a usable result, so a later call from
        // storeDisclaimerAccepted does not fetch again.
        if (!AppRequestUpdate.isInitialized() && !mIsInitializingDiscoveryApi) {
            mIsInitializingDiscoveryApi = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network work runs here, off the UI thread.
                    final CountryDetails countryDetails = initDiscoveryApiSync();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            // Reset before the result check so that a retry from the network
                            // listener can start a new thread.
                            mIsInitializingDiscoveryApi = false;
                            // Called even with null details; init still marks the manager
                            // initialized, which lets its later getInstance calls try loading on
                            // their own.
                            CountryFeatureManager.getInstance().init(countryDetails);
                            if (isAppInitiated()) {
                                notifyAppInitialized();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    private CountryDetails initDiscoveryApiSync() {
        CountryDetails countryDetails = null;
        // validateVersion only runs when country details were fetched. Otherwise AppRequestUpdate
        // stays NOT_SET until discovery is retried on the next network connection.
        boolean bootstrapSuccess = ServerApiManager.bootstrap();
        if (bootstrapSuccess) {
            countryDetails = CountryDetails.fetch();
            if (countryDetails != null) {
                // validateVersion first sets UPDATE_NONE, so after this call isInitialized is true
                // even if the update request returns nothing.
                AppRequestUpdate.validateVersion();
            } else {
                retryDiscoveryOnNetworkChange();
            }
            // Runs whenever bootstrap succeeds, including when the country fetch failed.
            FluxApi.init();
            if (!UserApiManager.isUserApisInitialized()) {
                Log.d("Initializing the user apis.");
                UserApiManager.initUserApis();
            }
        } else {
            // After a failed bootstrap nothing else is initialized and null is returned.
            retryDiscoveryOnNetworkChange();
        }
        return countryDetails;
    }

    private void retryDiscoveryOnNetworkChange() {
        final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        networkMonitor.addNetworkChangeListener(new NetworkMonitor.NetworkChangeListener() {

            @Override
            public void onNetworkConnected() {
                Log.d("Network now connected.");
                // The listener removes itself first so it fires at most once; each failed attempt
                // registers a fresh one.
                networkMonitor.removeNetworkChangeListener(this);
                // Another run may already have completed initialization.
                if (!isAppInitiated()) {
                    initDiscoveryApiAsync();
                }
            }

            @Override
            public void onNetworkDisconnected() {
            }
        });
    }

    private void notifyAppInitialized() {
        Log.d();
        List<Listener> list = new ArrayList<Listener>(listeners);
        for (Listener listener : list) {
            listener.onInitComplete();
        }
    }

    /**
     * Notify the Provider about the new identity of user.
     *
     */
    public void notifyUserIdentityChanged() {
        ContentResolver cr = AppContext.get().getContentResolver();
        cr.notifyChange(TrackIdConstants.USER_ID_CHANGED_URI, null);
    }

    public boolean isLegalDisclaimerAccepted() {
        return mLegalDisclaimerAccepted;
    }

    /**
     * Static, so it can be read without INSTANCE; returns false when the key was never written.
     */
    public static boolean readLegalDisclaimer() {
        SharedPreferences prefs =
                AppContext.get().getSharedPreferences(SHARED_PREFS_LEGAL, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_LEGAL_ACCEPTED, false);
    }

    /**
     * Notifies the app that we accepted the legals.
     */
    public void storeDisclaimerAccepted() {
        // Set before features start so that isAppInitiated sees the acceptance when the discovery
        // run started next completes.
        mLegalDisclaimerAccepted = true;
        initFeaturesThatRequireAcceptLegalDisclaimer();
        SharedPreferences prefs =
                AppContext.get().getSharedPreferences(SHARED_PREFS_LEGAL, Context.MODE_PRIVATE);
        // apply() writes in the background; the in-memory flag is already true for this session.
        prefs.edit().putBoolean(SHARED_PREFS_LEGAL_ACCEPTED, true).apply();
    }

    /**
     * Waits until ApplicationInitalizer has been initialized without showing any progress bar.
     * <br/>
     * Should not be called from the UI thread as it blocks the thread.
     * Will throw exception if called from UI thread.
     */
    public static void waitForInitializedSynchronously() {
        // Listener callbacks run on the UI thread, so awaiting the latch there would stall until
        // the timeout.
        ThreadUtils.raiseExceptionIfMainThread();
        if (!isAppInitiated()) {
            final CountDownLatch latch = new CountDownLatch(1);
            // The check and the listener registration both run on the UI thread, where
            // notifyAppInitialized also runs, so a completion cannot slip between them.
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    start();
                    if (!isAppInitiated()) {
                        countDownLatchAfterInit(latch);
                    } else {
                        latch.countDown();
                    }
                }
            });
            try {
                // The boolean from await is ignored, so after a timeout the caller must check
                // isAppInitiated again.
                latch.await(10L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interruption ends the wait early and is only logged.
                Log.d("" + e);
            }
        }
    }

    /**
     * Either the init listener or the one-second offline check counts down the latch, and each one
     * removes the other. If the device is online at one second, the check does nothing and the
     * wait runs until init completes or ten seconds pass.
     */
    private static void countDownLatchAfterInit(final CountDownLatch latch) {
        ThreadUtils.raiseExceptionIfNotMainThread();
        // The listener is created before the handler and runnable exist, so these holders let it
        // reach them later to cancel the timer.
        final ParameterHolder<Runnable> runnableHolder = new ParameterHolder<Runnable>(null);
        final ParameterHolder<Handler> handlerHolder = new ParameterHolder<Handler>(null);

        final Listener listener = new Listener() {

            @Override
            public void onInitComplete() {
                INSTANCE.removeListener(this);
                cancelNoNetworkTimer();
                latch.countDown();
            }

            private void cancelNoNetworkTimer() {
                if (handlerHolder.get() != null) {
                    handlerHolder.get().removeCallbacks(runnableHolder.get());
                }
            }
        };

        INSTANCE.addListener(listener);

        // Stops waiting early if the device is offline after one second.
        Handler noNetworkTimerHandler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (!NetworkMonitor.getInstance().isOnline()) {
                    INSTANCE.removeListener(listener);
                    latch.countDown();
                }
            }
        };
        handlerHolder.set(noNetworkTimerHandler);
        runnableHolder.set(runnable);
        noNetworkTimerHandler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
    }
}
