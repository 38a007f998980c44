/*
 * Sends one fingerprint lookup as two QueryThreads that both publish into mGnResponse under mLock.
 * The calling thread holds mLock, starts both threads and waits in stages. First it waits up to
 * the slow-network timeout. Then, if the listener allows, it reports a slow network and waits out
 * the rest of the maximum query time. Last, it may wait for the resend thread to improve on a
 * communication error. It then interrupts both threads and returns mGnResponse, which is null if
 * nothing was published in time. When the country feature is off, no thread runs.
 */
package com.sonyericsson.trackid.tracking.ixdavan;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.tracking.TrackingPrefs;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Runs one fingerprint lookup on two racing threads. The first response published under mLock
 * wins, unless it is a communication error, which a later response replaces. Other later ones
 * are dropped.
 */
public class IxdavanQuery {

    private final Object mLock = new Object();

    private TrackingAnalytics mAnalytics = TrackingAnalytics.getInstance();
    /**
     * Written only under mLock, and rewritten only to replace a communication error. Its non-null
     * value tells the waiting thread and the other query thread that a result exists.
     */
    private volatile IxdavanResponse mGnResponse;
    /**
     * Set only on the allowed path, before the threads start. Both the caller and the threads read
     * it through canMakeAdditionalNetworkQuery.
     */
    private RunnerListener mRunnerListener;
    private String mFingerprint;

    public IxdavanQuery(String fingerprint) {
        mFingerprint = fingerprint;
    }

    public IxdavanResponse query(@NonNull RunnerListener runnerListener) {
        if (isQueryAllowed()) {
            mRunnerListener = runnerListener;
            queryWithRetries();
        } else {
            Log.d("Ixdavan query was prevented due to music audio search feature switched off");
            // This response has no exception and no result, so isCommunicationError and isMatch
            // are false and IxdavanResponse.isNoMatch returns true for it. Only
            // wasIxdavanCommunicationPrevented tells it apart.
            mGnResponse = new IxdavanResponse();
            mGnResponse.ixdavanCommunicationPrevented();
        }

        return mGnResponse;
    }

    private boolean isQueryAllowed() {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        return countryFeatureManager.isMusicAudioSearchAvailable();
    }

    private void queryWithRetries() {
        Log.d();
        // For example, with a delay of 3000 ms, the first thread starts at once and may retry for
        // up to 3000 ms. The second sleeps 3000 ms and gets a retry window of 0, so its loop stops
        // after its first lookup.
        long resendDelayMs = TrackingPrefs.timeUntilResendQueryToIxdavanMs();
        QueryThread initialQueryThread = new QueryThread(0, resendDelayMs);
        QueryThread secondQueryThread  = new QueryThread(resendDelayMs, 0);

        try {
            // Both threads are started while this thread holds mLock. They can only publish after
            // wait releases the lock, so a notify cannot arrive before the wait begins.
            synchronized (mLock) {
                initialQueryThread.start();
                secondQueryThread.start();

                long slowNetworkTimeoutMs = TrackingPrefs.timeUntilInternetConsideredSlowMs();
                // The wait can end early because of a notify. The null check below decides whether
                // a result actually arrived.
                mLock.wait(slowNetworkTimeoutMs);
                if (mGnResponse == null) {
                    if (canMakeAdditionalNetworkQuery()) {
                        mRunnerListener.slowNetwork();
                        // For example, a maximum of 10000 ms and a slow timeout of 3000 ms give a
                        // further wait of 7000 ms. If the maximum is not above the timeout, there
                        // is no second wait.
                        long maxTimeForQueryMs = TrackingPrefs.maxTimeForIxdavanQueryMs() -
                                slowNetworkTimeoutMs;
                        if (maxTimeForQueryMs > 0) {
                            mLock.wait(maxTimeForQueryMs);
                        }
                    }
                }
                // Adds one more wait of up to the resend delay so the second thread can replace a
                // communication error.
                if (giveResendThreadAChanceToComplete(secondQueryThread)) {
                    Log.d("Will give resend thread a chance");
                    mLock.wait(resendDelayMs);
                }
                // Interrupts while still holding mLock. A thread that later reaches its
                // synchronized block sees the flag and drops its response, and a thread still in
                // its initial sleep leaves through InterruptedException.
                initialQueryThread.interrupt();
                secondQueryThread.interrupt();
            }
            Log.d("Query completed.");
        } catch (InterruptedException e) {
            Log.d();
            e.printStackTrace();
        }
        Log.d();
    }

    /**
     * When there is a communication error,
     * give the resend thread a chance to improve the result.
     *
     * @param secondQueryThread the thread that re-sends the query
     * @return true if there is a pending query for re-send scenario
     */
    private boolean giveResendThreadAChanceToComplete(QueryThread secondQueryThread) {
        boolean result = false;
        if (mGnResponse != null &&
                mGnResponse.isCommunicationError() &&
                secondQueryThread.hasSentQuery &&
                !secondQueryThread.hasCompleted &&
                NetworkMonitor.getInstance().isOnline()
                ) {
            result = true;
        }
        return result;
    }

    /**
     * Blocks until listener result is returned.
     * @return true if this device can perform additional network query.
     */
    private boolean canMakeAdditionalNetworkQuery() {
        // Calls are serialised on this object, not on mLock. The caller makes this call while it
        // holds mLock, and the query threads make it outside mLock.
        synchronized (this) {
            return mRunnerListener.canMakeAdditionalNetworkQuery();
        }
    }

    public interface RunnerListener {

        /**
         * Called when no response has arrived within the time after which the
         * internet connection is considered slow.
         */
        void slowNetwork();

        boolean canMakeAdditionalNetworkQuery();
    }

    private class QueryThread extends Thread {

        private long mInitialSleepTimeMs;
        private long mMaxRetryQueryTimeMs;
        /**
         * Set after the initial sleep and outside mLock, so it is volatile for the caller's read
         * in giveResendThreadAChanceToComplete.
         */
        volatile boolean hasSentQuery;
        volatile boolean hasCompleted;

        QueryThread(long initialSleepTimeMs, long maxRetryQueryTimeMs) {
            mInitialSleepTimeMs = initialSleepTimeMs;
            mMaxRetryQueryTimeMs = maxRetryQueryTimeMs;
            // The name holds the initial sleep, for example QUERY 0 and QUERY 3000, which tells
            // the two threads apart in logs.
            setName("QUERY " + String.valueOf(mInitialSleepTimeMs));
        }

        public void run() {
            try {
                Thread.sleep(mInitialSleepTimeMs);
                hasSentQuery = true;
                IxdavanResponse response = queryWithRetries();
                synchronized (mLock) {
                    hasCompleted = true;
                    if (!Thread.currentThread().isInterrupted()) {
                        // A communication error already stored is replaced by any non-null
                        // response, even another communication error. Any other stored response is
                        // kept.
                        if (mGnResponse == null
                                || (mGnResponse.isCommunicationError() && response != null)) {
                            mGnResponse = response;
                            mLock.notify();
                            // Only the delayed thread reports a win, and that includes the case
                            // where it replaced a communication error.
                            if (mInitialSleepTimeMs > 0) {
                                mAnalytics.queryResendThreadWins(mGnResponse);
                            }
                        } else {
                            Log.d("Response already set. Thread: " + getName());
                        }
                    } else {
                        Log.d("Interrupted. Thread: " + getName());
                    }
                }
            } catch (InterruptedException e) {
                Log.d("Interruption caught. Thread: " + getName());
            }
        }

        /**
         * Always makes at least one lookup when an IxdavanMusicId exists. It stops on the first
         * response that is not a communication error, or when the retry checks fail.
         */
        private IxdavanResponse queryWithRetries() {
            long startMs = System.currentTimeMillis();
            int lookupCount = 0;
            IxdavanResponse response = null;

            IxdavanMusicId gnMusicId = IxdavanSdkInitializer.getInstance().getGnMusicId();
            Log.d("Created music id. Thread: " + getName());
            if (gnMusicId != null) {
                do {
                    response = gnMusicId.query(mFingerprint);
                    lookupCount++;
                    if (response != null) {
                        // Retries are reported on every attempt after the first, including the
                        // last one.
                        if (lookupCount > 1) {
                            mAnalytics.badNetworkRetryAttempts(response, lookupCount);
                        }
                        if (!response.isCommunicationError()) {
                            break;
                        }
                    }
                    SystemClock.sleep(400);
                    Log.d("lookupCount: " + lookupCount);
                    long elapsedTime = System.currentTimeMillis() - startMs;
                    // The check runs after the 400 ms pause. Each attempt therefore costs the
                    // lookup time plus 400 ms before the elapsed time is compared with
                    // mMaxRetryQueryTimeMs.
                    if (!canMakeAdditionalNetworkQuery() || elapsedTime >= mMaxRetryQueryTimeMs) {
                        break;
                    }
                }
                while (true);
            }
            return response;
        }
    }
}
