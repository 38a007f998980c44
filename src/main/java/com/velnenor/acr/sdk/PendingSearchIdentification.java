package com.velnenor.acr.sdk;

import android.content.Context;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnUser;
import com.velnenor.acr.sdk.api.ErrorValues;
import com.velnenor.acr.sdk.api.IResultListener;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tries to identify stored "pending" fingerprints, ie. ones which have no proper identification yet.
 * Each PendingSearchIdentification object runs at most one identification thread at a time.
 */
public class PendingSearchIdentification {

    private static final String TAG = PendingSearchIdentification.class.getSimpleName();

    /**
     * Pause before a failed item is reported as a no match.
     */
    private static final long TIME_TO_SLEEP_TO_LOOK_LIKE_WE_ARE_DOING_SOMETHING =
            TimeUnit.SECONDS.toMillis(1);
    private IResultListener mListener;
    private PendingSearchIdentificationThread mIdentificationThread;
    private Context mContext;

    /**
     * Contructor.
     * @param listener the listener which will receive a tracking result once the id process
     * is done
     * @param context the application context.
     */
    public PendingSearchIdentification(IResultListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    /**
     * Tries to identify the fingerprints sent in.
     * @param fingerprints the list of fingerprints which will be used to try to identify music
     */
    public void identifyPendingItems(List<byte[]> fingerprints) {
        // The field is cleared only by stop. After the first thread finishes, a further call
        // starts a new thread.
        if (mIdentificationThread == null || !mIdentificationThread.isAlive()) {
            mIdentificationThread =
                    new PendingSearchIdentificationThread(fingerprints, mListener, mContext);
            mIdentificationThread.start();
        }
    }

    /**
     * Cancels all ongoing pending search identifications. This call will return immediatly
     * even if we have pending jobs.
     */
    public void stop() {
        if (mIdentificationThread != null) {
            // This only sets a flag. The thread finishes its current fingerprint and then leaves
            // the loop.
            mIdentificationThread.cancel();
            mIdentificationThread = null;
        }
    }

    /**
     * Thread that tries to identify pending items.
     */
    private static class PendingSearchIdentificationThread extends Thread {
        private List<byte[]> mFingerprints;
        private IResultListener mListener;
        private Context mContext;
        private boolean mRunning;
        private GnUser mGnUser;
        private GnMusicId mGnMusicId;

        /**
         * Constructor.
         * @param fingerprints the item to try to identify
         * @param listener the listener to return result to.
         * @param context the application context
         */
        public PendingSearchIdentificationThread(List<byte[]> fingerprints,
                                                 IResultListener listener,
                                                 Context context) {
            mFingerprints = fingerprints;
            mListener = listener;
            mContext = context;
            mRunning = false;

            // If this fails, mGnMusicId stays null. Each later identifyFingerprint then fails
            // inside its own try and rethrows.
            try {
                mGnUser = IxdavanSdkInitializer.getGnUser(context);
                mGnMusicId = new GnMusicId(mGnUser);
            } catch (GnException gne) {
                Log.wtf(TAG, "Could not create Ixdavan classes.", gne);
                listener.onStatus(new SdkStatus(
                        -15,
                        4,
                        "Could not instantiate the Ixdavan classes",
                        ErrorValues.Unknown.ordinal()));
            }
        }

        @Override
        public void run() {
            mRunning = true;

            // An empty list ends the thread at once, without any callback.
            Iterator<byte[]> fingerprintIterator = mFingerprints.iterator();
            boolean hasMore = fingerprintIterator.hasNext();
            while (mRunning && hasMore) {
                byte[] fingerprint = fingerprintIterator.next();
                TrackingResult trackingResult = null;

                try {
                    if (isOnline()) {
                        trackingResult = identifyFingerprint(fingerprint);
                        Log.d(TAG, "trackingResult " + trackingResult);

                        if (trackingResult != null) {
                            Log.d(TAG, "trackingResult match "
                                    + trackingResult.isMatch());
                        }

                        // A null result after the network dropped stops the whole run as "no
                        // network". A null result while still online is passed to the listener
                        // unchanged.
                        if (trackingResult == null && !isOnline()) {
                            handleNoNetwork();
                        } else if (mRunning) {
                            // mRunning is checked again so that a cancel during the network call
                            // suppresses this result.
                            mListener.onResult(trackingResult);
                        }
                    } else {
                        Log.i(TAG,
                                "Network was lost since pending search identification started. "
                                        + "Will now cancel the identification flow.");
                        handleNoNetwork();
                    }
                } catch (GnException | UnsupportedEncodingException | RuntimeException e) {
                    Log.e(TAG, "Exception when trying to identify pending item. "
                            + "This will be handled as a no match.", e);
                    handleTrackingException();
                }

                hasMore = fingerprintIterator.hasNext();
            }
        }

        private boolean isOnline() {
            return NetworkMonitor.getInstance(mContext).isOnline();
        }

        public void cancel() {
            mRunning = false;
            Log.d(TAG, "Canceling pending identifications");
        }

        /**
         * Stops the loop after the current item and reports NoNetwork once.
         */
        private void handleNoNetwork() {
            cancel();
            mListener.onStatus(new SdkStatus(-15,
                    4, "No network", ErrorValues.NoNetwork.ordinal()));
        }

        private TrackingResult identifyFingerprint(byte[] fingerprint)
                throws GnException, UnsupportedEncodingException {
            TrackingResult result = null;
            String fingerprintString;
            GnResponseAlbums response;

            try {
                // Begin and end are called with no audio in between, declaring 44100 Hz, 16-bit
                // mono. The stored bytes are decoded as UTF-8 and searched as a Stream6
                // fingerprint.
                mGnMusicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6,
                        44100, 16, 1);
                mGnMusicId.fingerprintEnd();
                fingerprintString = new String(fingerprint, Charset.forName("UTF-8"));
                response = mGnMusicId.findAlbums(
                        fingerprintString, GnFingerprintType.kFingerprintTypeStream6);
                result = GnResultTransformer.gnResponseAlbumsToTrackingResult(response);
                // The stored fingerprint is kept on the result. Any exception in this block,
                // including one caused by a null result, is logged and rethrown.
                result.setFingerprint(fingerprint);
            } catch (Exception e) {
                Log.w(TAG, "Failed to perform tracking", e);
                throw e;
            }

            return result;
        }

        private void handleTrackingException() {
            Log.w(TAG, "An error occurred when tyring to identify an pending search item. "
                    + "Will handle this as a no match.");
            try {
                // Sleep to look like we actually tried before reporting no match.
                Thread.sleep(TIME_TO_SLEEP_TO_LOOK_LIKE_WE_ARE_DOING_SOMETHING);
            } catch (InterruptedException ie) {
                Log.d(TAG, "Sleep was interrupted. This is not critical.");
            }
            if (!mRunning) {
                return;
            }

            // An explicit no-match result means the listener still gets an answer for this
            // fingerprint.
            TrackingResult trackingResult = new TrackingResult();
            trackingResult.setIsMatch(false);
            mListener.onResult(trackingResult);
        }
    }
}
