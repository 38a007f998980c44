/*
 * Identifies a list of stored fingerprints one at a time on a background thread and reports each
 * outcome to a ResultListener. identifyPendingItems starts one worker per instance. stop sets a
 * cancel flag that the worker checks between items and before each extra network query, then
 * clears the reference so a later call can start a new worker. Each processed fingerprint yields
 * either a real response or an empty no-match response. A lost network or prevented communication
 * ends the run with a single onError. Callbacks arrive on the worker thread, not the caller's.
 */
package com.sonyericsson.trackid.pendingsearch;

import com.ixdavan.gnsdk.GnException;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanQuery;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanResponse;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class PendingSearchIdentification {

    public enum Error {

        NO_NETWORK, NO_MICROPHONE, IXDAVAN_COMMUNICATION_PREVENTED, UNKNOWN
    }

    interface ResultListener {

        void onResult(IxdavanResponse ixdavanResponse);

        void onError(Error error);
    }

    /**
     * One second, paused before an empty no-match response is reported.
     */
    private static final long TIME_TO_SLEEP_TO_LOOK_LIKE_WE_ARE_DOING_SOMETHING = TimeUnit.SECONDS
            .toMillis(1);

    private ResultListener mListener;
    private PendingSearchIdentificationThread mIdentificationThread;

    PendingSearchIdentification(ResultListener resultListener) {
        mListener = resultListener;
    }

    /**
     * Ignored while a worker from an earlier call is still referenced, even if that worker has
     * finished its list, because only stop clears the reference. The list reference is handed to
     * the worker as is, so the caller should not change it while the worker iterates.
     */
    void identifyPendingItems(List<byte[]> fingerprints) {
        if (mIdentificationThread == null) {
            mIdentificationThread = new PendingSearchIdentificationThread(fingerprints, mListener);
            mIdentificationThread.start();
        }
    }

    /**
     * Does not interrupt the worker. A query already running finishes, but a success or no match
     * from it is not reported, and no later item is started.
     */
    public void stop() {
        if (mIdentificationThread != null) {
            mIdentificationThread.cancel();
            mIdentificationThread = null;
        }
    }

    private static class PendingSearchIdentificationThread extends Thread {

        private final List<byte[]> mFingerprints;
        /**
         * Volatile because cancel sets it on the caller's thread while the worker loop and the
         * query listener read it.
         */
        private volatile boolean mUserCancelled;
        private final ResultListener mResultListener;

        PendingSearchIdentificationThread(List<byte[]> fingerprints, ResultListener listener) {
            mFingerprints = fingerprints;
            mResultListener = listener;
            // Runs in the constructor, so SDK initialisation happens on the thread calling
            // identifyPendingItems, before the worker starts.
            IxdavanSdkInitializer ixdavanSdkInitializer = IxdavanSdkInitializer.getInstance();
            ixdavanSdkInitializer.init();
        }

        @Override
        public void run() {
            Iterator<byte[]> it = mFingerprints.iterator();
            // Checked before each item, so cancellation takes effect between fingerprints, and
            // outcomes are reported in list order.
            while (!mUserCancelled && it.hasNext()) {
                byte[] fingerprint = it.next();
                try {
                    // Checked before querying so an offline device ends the run with NO_NETWORK
                    // instead of producing a no match.
                    if (isOnline()) {
                        IxdavanResponse gnResponse = identifyFingerprint(fingerprint);
                        if (gnResponse == null) {
                            // A null response means the query failed. Rechecking the network
                            // decides whether that counts as lost network (the run ends) or as a
                            // no match (the run continues). Example: the connection drops
                            // mid-query, giving null and offline, so onError(NO_NETWORK) fires and
                            // the loop stops.
                            if (!isOnline()) {
                                handleNoNetwork();
                            } else {
                                handleTrackingException();
                            }
                        } else if (gnResponse.isCommunicationError()) {
                            handleNoNetwork();
                        } else if (gnResponse.wasIxdavanCommunicationPrevented()) {
                            handleIxdavanCommunicationPrevented();
                        } else if (gnResponse.trackingResult() == null) {
                            handleTrackingException();
                        } else if (!mUserCancelled) {
                            mResultListener.onResult(gnResponse);
                        }
                    } else {
                        Log.i("Network was lost since pending search identification started. Will now cancel the identification flow.");
                        handleNoNetwork();
                    }
                } catch (GnException | UnsupportedEncodingException e) {
                    Log.e("Exception when trying to identify pending item. This will be handled as a no match.", e);
                    handleTrackingException();
                }
            }
        }

        private boolean isOnline() {
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            return networkMonitor.isOnline();
        }

        public void cancel() {
            synchronized (this) {
                mUserCancelled = true;
                Log.d("Canceling pending identifications");
            }
        }

        /**
         * Cancels before onError so the loop exits after this item and the listener receives
         * nothing more from this worker.
         */
        private void handleNoNetwork() {
            cancel();
            mResultListener.onError(Error.NO_NETWORK);
        }

        private void handleIxdavanCommunicationPrevented() {
            cancel();
            mResultListener.onError(Error.IXDAVAN_COMMUNICATION_PREVENTED);
        }

        /**
         * Any exception while building or running the query is caught and logged here, giving
         * null, which run treats as a failure.
         */
        private IxdavanResponse identifyFingerprint(byte[] fingerprint)
                throws GnException, UnsupportedEncodingException {
            IxdavanResponse gnResponse = null;
            try {
                // The stored bytes are decoded as UTF-8 to form the query string.
                String fp = new String(fingerprint, Charset.forName("UTF-8"));
                IxdavanQuery ixdavanQuery = new IxdavanQuery(fp);
                gnResponse = ixdavanQuery.query(new IxdavanQuery.RunnerListener() {

                    @Override
                    public void slowNetwork() {
                    }

                    @Override
                    public boolean canMakeAdditionalNetworkQuery() {
                        // Lets a cancel stop further network queries inside a single
                        // identification.
                        return !mUserCancelled;
                    }
                });
                if (gnResponse != null) {
                    gnResponse.log();
                } else {
                    Log.d("Error");
                }
            } catch (Exception e) {
                Log.w("Failed to perform tracking", e);
            }
            return gnResponse;
        }

        /**
         * Reports a no match as an empty IxdavanResponse after a one-second pause, unless the
         * identification has been cancelled by then. An interrupted pause still reports it.
         */
        private void handleTrackingException() {
            Log.w("An error occurred when tyring to identify an pending search item. Will handle this as a no match.");
            try {
                sleep(TIME_TO_SLEEP_TO_LOOK_LIKE_WE_ARE_DOING_SOMETHING);
            } catch (InterruptedException e) {
                Log.d("Sleep was interrupted. This is not critical.");
            }
            if (mUserCancelled) {
                return;
            }
            IxdavanResponse result = new IxdavanResponse();
            mResultListener.onResult(result);
        }
    }

}
