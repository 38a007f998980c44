/*
 * Runs one music identification on its own thread: it waits for enough buffered audio,
 * fingerprints it, sends the fingerprint as a network query and broadcasts a single outcome. run()
 * calls performIdentification(), which can make up to three fingerprint-and-query rounds (a first
 * round, a progressive round and a no-match retry), and then processResult(), which maps the last
 * response, or its absence, onto one handler. The circular buffer is shared with the recording
 * side, and the volatile cancel and mic-busy flags are set from other threads through
 * stopIdentification() and micBusy(). The waits and the query listener give up once a flag is set
 * or the lookup time limit passes.
 */
package com.sonyericsson.trackid.tracking;

import android.os.SystemClock;

import com.sonyericsson.trackid.activity.tracking.NoMatchSuggestionLoader;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.tracking.broadcast.Broadcast;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanMusicId;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanQuery;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanResponse;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for performing recognition lookups to ixdavan
 * and broadcasting status changes to the app.
 */
class IdentificationThread extends Thread {

    /**
     * Shared with the recording side, which writes into it while this thread waits on its size,
     * reads from it and resets it.
     */
    private final CircularBuffer mCircularBuffer;
    private TrackingAnalytics mAnalytics = TrackingAnalytics.getInstance();
    /**
     * Overwritten by each query round, so processResult sees only the last round's answer; null
     * when no query ran.
     */
    private IxdavanResponse mResponse;
    /**
     * Volatile because it is set from another thread and polled inside the wait loops here.
     */
    private volatile boolean mMicBusy;
    private volatile boolean mUserCancelled;
    /**
     * Cleared once the first round ends uncancelled, so a later cancel still leaves the user's try
     * counted.
     */
    private boolean mDecrementTryCounterOnUserCancel = true;
    /**
     * Reset before each extra round, so hasLookupMaxDurationExceeded gives every round its own
     * time budget.
     */
    private long mRecognitionLookupStartTimeMs;
    private long mIdentificationStartTimeMs;
    private int mSampleRate;
    private String mFingerprint;
    /**
     * Block count of the most recent read, chosen in waitForEnoughAudioBytes and reported to
     * analytics with queries, matches and no-matches.
     */
    private AudioBlocks mAudioBlocks;
    /**
     * Recorded so match analytics can tell whether the match came from the retry round.
     */
    private boolean mNoMatchRetry;

    /**
     * Construct a new IdentificationThread.
     *
     * @param circularBuffer where audio is buffered
     * @param sampleRate the used sample rate.
     */
    IdentificationThread(CircularBuffer circularBuffer, int sampleRate) {
        mCircularBuffer = circularBuffer;
        mSampleRate = sampleRate;
    }

    /**
     * Starts a new identification, and broadcast to the app once it is completed,
     */
    @Override
    public void run() {
        mIdentificationStartTimeMs = System.currentTimeMillis();
        // Both start times share one timestamp, so the first round's time budget starts with the
        // identification.
        mRecognitionLookupStartTimeMs = mIdentificationStartTimeMs;
        mAnalytics.incrementUserTries();
        mAnalytics.trackUserLatency();

        performIdentification();

        processResult();

        // A cancelled run keeps the previous completion time in analytics.
        if (!mUserCancelled) {
            mAnalytics.resetMostRecentIdentificationCompleteTime();
        }

        long identificationDuration = System.currentTimeMillis() - mIdentificationStartTimeMs;
        Log.d("Total time: "
                + TimeUnit.MILLISECONDS.toSeconds(identificationDuration) + " seconds");
    }

    private void performIdentification() {
        mCircularBuffer.clearOldAudioData(mSampleRate);
        // Two blocks by default; only the user's first attempt since app start may fingerprint
        // after a single block.
        AudioBlocks minAudioBlocks = AudioBlocks.TWO;

        if (isProgressiveFingerprintAllowed()) {
            minAudioBlocks = AudioBlocks.ONE;
        }

        getFingerPrint(minAudioBlocks);
        queryIxdavan();

        // Once the first round finishes without cancel, the try is no longer undone by a later
        // cancel.
        if (!cancelled()) {
            mDecrementTryCounterOnUserCancel = false;
        }

        // Extra rounds always ask for two blocks.
        minAudioBlocks = AudioBlocks.TWO;
        // The progressive round runs only when the first read actually used one block and got a
        // non-match response; the no-match retry is decided afterwards, so both extra rounds can
        // run in one identification.
        boolean progressiveFingerprint = shallRunProgressiveFingerprint();
        if (progressiveFingerprint) {
            mAnalytics.progressiveFingerPrintStart();
            mRecognitionLookupStartTimeMs = System.currentTimeMillis();
            getFingerPrint(minAudioBlocks);
            queryIxdavan();
        }

        mNoMatchRetry = shallRunNoMatchRetry();
        if (mNoMatchRetry) {
            mRecognitionLookupStartTimeMs = System.currentTimeMillis();
            mAnalytics.noMatchRetryStart();
            getFingerPrint(minAudioBlocks);
            queryIxdavan();
        }
    }

    private boolean isProgressiveFingerprintAllowed() {
        // True only on the first attempt: a count of 1 allows it, 2 or more does not.
        return mAnalytics.userAttemptCountSinceAppstart() == 1;
    }

    private boolean shallRunProgressiveFingerprint() {
        boolean progressiveFingerprint;
        progressiveFingerprint = !hasLookupMaxDurationExceeded()
                && !cancelled()
                && isProgressiveFingerprintAllowed()
                && isOnline()
                && mAudioBlocks == AudioBlocks.ONE
                && mResponse != null
                && !mResponse.isMatch();
        Log.d("progressiveFingerprint: " + progressiveFingerprint);
        return progressiveFingerprint;
    }

    private boolean shallRunNoMatchRetry() {
        Log.d();
        boolean noMatchRetry = false;

        int userAttemptCount = mAnalytics.userAttemptCountSinceAppstart();

        // Retries when the last fingerprint was null (silence) or the response was a no-match,
        // within the allowed attempt count, while online and within the current round's time
        // budget.
        if (userAttemptCount <= TrackingPrefs.numberOfUserAttmeptsThatMayContainNoMatchRetry()
                && !cancelled()
                && isOnline()) {
            Log.d();
            if (tooSilent(mFingerprint) || IxdavanResponse.isNoMatch(mResponse)) {
                Log.d();
                if (!hasLookupMaxDurationExceeded()) {
                    noMatchRetry = true;
                }
            }
        }
        Log.d("noMatchRetry: " + noMatchRetry);
        return noMatchRetry;
    }

    private void getFingerPrint(AudioBlocks minAudioBlocks) {
        // Cleared so a loop that ends by cancel or timeout leaves null, which processResult then
        // reads as too silent.
        mFingerprint = null;
        Broadcast.listening();

        IxdavanMusicId ixdavanMusicId = null;
        while (!cancelled() && !hasLookupMaxDurationExceeded()) {
            byte[] audioBytes = waitForEnoughAudioBytes(minAudioBlocks);

            // The wait returns early on cancel, so the bytes are ignored here and the loop
            // condition ends the loop.
            if (cancelled()) {
                continue;
            }

            // Fetched lazily and at most once per call; while the SDK returns null the loop keeps
            // reading audio until cancel or timeout.
            if (ixdavanMusicId == null) {
                ixdavanMusicId = IxdavanSdkInitializer.getInstance().getGnMusicId();
                Log.d("ixdavanMusicId created");

            }

            if (ixdavanMusicId == null) {
                continue;
            }

            // A null result counts as silent audio; the buffer is then reset so the next pass
            // waits for fresh audio.
            mFingerprint = ixdavanMusicId.fingerprintAndBoostIfSilent(audioBytes, mSampleRate);

            if (mFingerprint != null) {
                break;
            }

            Log.d("audio silent, retrying if not exceeded max time");
            mCircularBuffer.reset();
        }
    }

    private void queryIxdavan() {
        // When skipped, mResponse keeps the previous round's value, or stays null if no round
        // queried.
        if (!cancelled() && isOnline() && mFingerprint != null) {
            Broadcast.queryIxdavan();
            long queryStartTime = System.currentTimeMillis();
            IxdavanQuery query = new IxdavanQuery(mFingerprint);
            mResponse = query.query(new IxdavanQuery.RunnerListener() {
                @Override
                public boolean canMakeAdditionalNetworkQuery() {
                    // Lets the query stop further network attempts once cancelled, timed out or
                    // offline.
                    return !cancelled() && !hasLookupMaxDurationExceeded() && isOnline();
                }

                @Override
                public void slowNetwork() {
                    Broadcast.slowNetwork();
                }
            });
            long elapsedTimeMs = System.currentTimeMillis() - queryStartTime;
            // mAudioBlocks is set here because a non-null fingerprint means
            // waitForEnoughAudioBytes ran.
            mAnalytics.ixdavanQueryPerformance(
                    elapsedTimeMs,
                    mAudioBlocks.intValue(),
                    mResponse);
            Log.d(elapsedTimeMs + " MS");
        }
    }

    private void processResult() {
        // Cancel wins over any response, and mic busy wins over user cancel; without a response, a
        // null fingerprint means silence and otherwise the query never got through.
        if (cancelled()) {
            if (mMicBusy) {
                handleMicBusy();
            } else {
                handleUserCancel();
            }
        } else if (mResponse != null) {
            if (mResponse.isMatch()) {
                handleMatch();
            } else if (mResponse.isCommunicationError()) {
                handleNoNetwork();
            } else if (mResponse.wasIxdavanCommunicationPrevented()) {
                handleIxdavanCommunicationPrevented();
            } else {
                handleNoMatch();
            }

            // The buffer is reset only after a response, so the next identification starts from
            // newly recorded audio.
            mCircularBuffer.reset();
        } else if (tooSilent(mFingerprint)) {
            handleTooSilent();
        } else {
            // The fingerprint goes with the pending-search broadcast, so the lookup can be
            // repeated later.
            handleNoNetwork();
        }
    }

    private void handleIxdavanCommunicationPrevented() {
        Broadcast.ixdavanCommunicationPrevented();
    }

    private void handleMicBusy() {
        Broadcast.micBusy();
    }

    private void handleUserCancel() {
        mAnalytics.userCancel();
        // Undoes the try counted in run() only when the cancel came before the first round
        // finished.
        if (mDecrementTryCounterOnUserCancel) {
            mAnalytics.decrementUserTries();
        }
        Broadcast.identificationCancelled();
    }

    private void handleMatch() {
        TrackingResult trackingResult = mResponse.trackingResult();
        mAnalytics.match(trackingResult, mAudioBlocks.intValue(), mNoMatchRetry);
        Broadcast.match(trackingResult);
        NoMatchSuggestionLoader.logAnalyticsPredictionSuccess(trackingResult);
    }

    private void handleNoNetwork() {
        mAnalytics.noNetwork();
        Broadcast.pendingSearch(mFingerprint);
    }

    private void handleTooSilent() {
        mAnalytics.silence();
        Broadcast.noMatch();
    }

    private void handleNoMatch() {
        // After the forced delay the cancel flag is checked again, since the user may cancel while
        // this thread sleeps.
        sleepToDelayNoMatchResult();

        if (!cancelled()) {
            // A null original fingerprint is counted as silence even though the broadcast is a
            // plain no-match.
            if (TrackingAnalytics.getInstance().wasOriginalFingerprintNull()) {
                mAnalytics.silence();
            } else {
                mAnalytics.noMatch(mAudioBlocks.intValue());
            }
            Broadcast.noMatch();
        } else {
            handleUserCancel();
        }
    }

    private void sleepToDelayNoMatchResult() {
        long timeSinceInitMs = System.currentTimeMillis() - mIdentificationStartTimeMs;
        // Example: with a 5000 ms minimum and 3200 ms elapsed, the thread sleeps 1800 ms; past the
        // minimum there is no sleep.
        if (timeSinceInitMs < TrackingPrefs.minTimeToGetANoMatchResultMs()) {
            long sleepTime = TrackingPrefs.minTimeToGetANoMatchResultMs() - timeSinceInitMs;
            Log.d("sleepTime (ms): " + sleepTime);
            SystemClock.sleep(sleepTime);
        }
    }

    /**
     * Stops an ongoing identification in a responsive way
     */
    void stopIdentification() {
        mUserCancelled = true;
    }

    /**
     * Returns true if the identification is canceled.
     * @return true if canceled
     */
    private boolean cancelled() {
        // Mic busy counts as a cancel, so every loop and round stops on it as well.
        return mUserCancelled || mMicBusy;
    }

    /**
     * Waits for the circular buffer to contain the needed audio blocks and reads them.
     */
    private byte[] waitForEnoughAudioBytes(AudioBlocks minAudioBlocks) {
        // One block is used only when the buffer is not yet filled and the device is online; a
        // filled buffer always gives a two-block read.
        if (mCircularBuffer.isNotFilled() && isOnline()) {
            mAudioBlocks = minAudioBlocks;
        } else {
            mAudioBlocks = AudioBlocks.TWO;
        }
        int bytesToRecord = SampleSize.calculate(mAudioBlocks, mSampleRate);

        Log.d("Will now wait for circularBuffer to contain "
                + bytesToRecord + " bytes");

        long start = System.currentTimeMillis();
        // Polls every 20 ms and can return early on cancel, before the buffer reaches the needed
        // size.
        while (mCircularBuffer.size() < bytesToRecord && !cancelled()) {
            SystemClock.sleep(20);
        }
        Log.d("Buffer is now filled. Had to wait "
                + (System.currentTimeMillis() - start) + " ms.");

        byte[] bytes = mCircularBuffer.readBytes(bytesToRecord);
        // A one-block read leaves its audio in the buffer, so a following two-block round only
        // waits for the rest.
        if (mAudioBlocks == AudioBlocks.TWO) {
            mCircularBuffer.reset();
        }
        return bytes;
    }

    private boolean hasLookupMaxDurationExceeded() {
        boolean exceeded = false;
        long lookupDuration = recogntionLookupDuration();
        // Strictly greater, so exactly reaching the limit still counts as within time.
        if (lookupDuration > TrackingPrefs.maxTimeForRecognitionLookupMs()) {
            exceeded = true;
            Log.d("lookup duration max time exceeded");
        }
        return exceeded;
    }

    private long recogntionLookupDuration() {
        return System.currentTimeMillis() - mRecognitionLookupStartTimeMs;
    }

    private boolean isOnline() {
        return NetworkMonitor.getInstance().isOnline();
    }

    private boolean tooSilent(String fingerprint) {
        // Any null fingerprint counts as too silent, including one left by a cancel or timeout.
        return fingerprint == null;
    }

    void micBusy() {
        Log.d();
        // Reaches this thread through Tracking when the audio source cannot be opened.
        mMicBusy = true;
    }

}
