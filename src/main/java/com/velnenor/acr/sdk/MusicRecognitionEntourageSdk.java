/*
 * Turns live audio or a stored fingerprint into music lookups and reports the results and state
 * changes to service clients. Audio chunks fill a circular buffer that holds two blocks. When
 * identify triggers on the live stream, the next chunk that makes the buffer large enough is
 * posted to a private handler thread. There it becomes a task on a three-thread pool, which
 * fingerprints the audio with GnMusicId, looks up albums and sends the result. State is shared by
 * the audio callback, the handler thread and the pool threads: mState, the query counters and
 * mMostRecentTask. init must run first, because it sets the context for network checks and the
 * user each task needs.
 */
package com.velnenor.acr.sdk;

import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;

import com.sonyericsson.trackid.tracking.CircularBuffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnFingerprintType;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnUser;
import com.velnenor.acr.sdk.analytics.SdkAnalyticsTracker;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.util.SampleSizeCalculator;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.trackidcommon.analytics.SdkStateProvider;
import com.velnenor.trackidcommon.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MusicRecognitionEntourageSdk implements ISdk, SdkStateProvider {


    /**
     * This is compared with GnException.errorCode() when fingerprinting or lookup fails.
     * errorCode() gives the code unsigned (a long), so the constants are the unsigned values
     * (-1870658560 and -1870593529 as ints would never equal it).
     */
    private static final long FAILED_TO_COMMUNICATE_WITH_SERVERS = 0x90800400L;

    /**
     * Compared with GnException.errorCode() in both tasks; a match is treated as silence rather
     * than as a network error.
     */
    private static final long GN_NO_AUDIO_ERROR = 0x90810207L;

    /**
     * Message code on SdkHandler whose obj is raw audio bytes; it becomes an IdentificationTask.
     */
    public static final int MSG_AUDIO_DATA = 1001;
    /**
     * Message code whose obj is an existing fingerprint; it becomes a PendingSearchTask.
     */
    public static final int MSG_FINGERPRINT = 1002;

    private static final String TAG = MusicRecognitionEntourageSdk.class.getSimpleName();

    /**
     * Supplies the sample rate, bits per sample and channels used both for the block sizes and for
     * every fingerprintBegin call.
     */
    private final AbstractAudioSource mAudioSource;
    private final ServiceClients mServiceClients;

    /** The buffer. */
    private CircularBuffer mBuffer;

    /** The android context */
    private Context mContext;

    /** Current state. */
    private States mState;

    /** The Ixdavan user for identification */
    private GnUser mGnUser;

    /**
     * The owning service's handler; it gets errors and the register-passive message sent before
     * each result.
     */
    private final ServiceHandler mAcrServiceHandler;

    private SdkAnalyticsTracker mSdkTracker;

    /**
     * Three core threads; SdkHandler compares this core size with the active count before it
     * submits, so the same number is also the busy limit.
     */
    private ScheduledThreadPoolExecutor mRecognitionTasksThreadPool = new ScheduledThreadPoolExecutor(3);
    /**
     * Byte size of one block and of two blocks from SampleSizeCalculator for this source's format;
     * a first lookup samples one block, and later lookups or offline runs sample two.
     */
    private final int mOneBlockInBytes;
    private final int mTwoBlcokInBytes;
    private final Handler mHandler;
    /**
     * Set to null by release(); running tasks test it for null to find out that the SDK was
     * released and then drop their outcome.
     */
    private Looper mSdkLooper;
    private Messenger mMessenger;
    /**
     * Only the latest submitted task is kept; a new submission or cancelIdentification sets its
     * cancel flag, and the task checks that flag after lookup before it reports.
     */
    private MusicRecognitionTask mMostRecentTask = null;

    /** Triggered time */
    private long mTriggeredTime = 0;

    /** Network queries */
    private int mNetworkQueries = 0;

    /** Number of consecutive no matches count */
    private int mConsecutiveNoMatchCounter = 0;

    /**
     * Starts a dedicated HandlerThread so that SdkHandler processes requests one at a time off the
     * caller's thread; the Messenger wraps the same handler for getMessenger. The buffer capacity
     * is the two-block size, the largest sample onAudioBytesAvailable reads.
     */
    public MusicRecognitionEntourageSdk(final AbstractAudioSource source, @NonNull final ServiceHandler serviceHandler, @NonNull final ServiceClients list) {
        Log.i(TAG, "Constructs(sampleRate = " + source.getSampleRate() + ")");
        mAudioSource = source;
        mAcrServiceHandler = serviceHandler;
        mServiceClients = list;
        mTriggeredTime = System.currentTimeMillis();


        final HandlerThread thread = new HandlerThread(MusicRecognitionEntourageSdk.class.getSimpleName());
        thread.start();
        mSdkLooper = thread.getLooper();

        mHandler = new SdkHandler(mSdkLooper);
        mMessenger = new Messenger(mHandler);

        mOneBlockInBytes = SampleSizeCalculator.calculateSampleSize(1, source.getSampleRate(), source.getBitsPerSample(), source.getChannels());
        mTwoBlcokInBytes = SampleSizeCalculator.calculateSampleSize(2, source.getSampleRate(), source.getBitsPerSample(), source.getChannels());

        mBuffer = new CircularBuffer(mTwoBlcokInBytes);

        mSdkTracker = new SdkAnalyticsTracker(this);

    }

    /**
     * mContext is set before anything else because network checks depend on it. Both a GnException
     * and an UnsatisfiedLinkError from getting the user are rethrown as InstantiationException, so
     * callers handle one failure type.
     */
    @Override
    public void init(final Context context) throws InstantiationException, IOException {
        mContext = context;
        changeState(States.IDLE, true);
        try {
            mGnUser = IxdavanSdkInitializer.getGnUser(context);
        } catch (GnException e) {
            Log.e(TAG, "Error when initializing", e);
            throw new InstantiationException(e.getMessage());
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "Link error when initializing", ule);
            throw new InstantiationException(ule.getMessage());
        }

    }

    /**
     * A non-null buffer is treated as a finished fingerprint and posted as MSG_FINGERPRINT without
     * a state change. A null buffer triggers identification from live audio by moving to
     * TRIGGERED, so that onAudioBytesAvailable starts sampling. Calls made while triggered,
     * pending or fingerprinting are ignored.
     */
    @Override
    public void identify(final byte[] buffer) {
        Log.i(TAG, "identify(" + (Arrays.toString(buffer)) + ")");
        if (mState == States.FINGERPRINTING || mState == States.PENDING_FINGERPRINTING || mState == States.TRIGGERED) {
            Log.i(TAG, "Skipping identification since we already identifying something.");
        } else {
            if (buffer != null) {
                track().screenView("PendingSearch");
                Message msg = mHandler.obtainMessage(MSG_FINGERPRINT, buffer);
                mHandler.sendMessage(msg);
            } else {
                track().identifyTriggered();
                final int bufferSize = mBuffer.size();

                // Example: with a one-block size of 1000 bytes and 1800 buffered after an earlier
                // query, 800 bytes are cleared and 1000 remain.
                if ((mNetworkQueries > 0 || !Utils.hasNetwork(mContext))  && bufferSize > mOneBlockInBytes) {
                    // There is a new network query, and the buffer is larger than 1 block
                    // an extra 1 block is not needed. Decrease the buffer size to reduce noise.
                    int bytesToWipe = bufferSize - mOneBlockInBytes;
                    Log.d(TAG, "Wiping "+bytesToWipe+ " bytes from buffer");
                    mBuffer.clearBytes(bytesToWipe);
                }
                changeState(States.TRIGGERED, true);
            }
        }
    }

    /**
     * Only the most recent task is cancelled, and the state returns to RECORDING whether or not a
     * task existed.
     */
    @Override
    public void cancelIdentification() {
        if (mMostRecentTask != null) {
            mMostRecentTask.cancel();
        }
        changeState(States.RECORDING, true);
    }

    /**
     * Every chunk is written to the buffer whatever the state, so audio from before a trigger
     * counts toward the sample; buffer must be non-null. A lookup starts only in TRIGGERED.
     */
    @Override
    public void onAudioBytesAvailable(final byte[] buffer) {
        mBuffer.writeBytes(buffer, buffer.length);

        if (mState == States.TRIGGERED) {

            // Sample 2 blocks after a network query or once the buffer is filled, otherwise 1 block.
            final int bytesRequired = mNetworkQueries > 0 || mBuffer.isFilled() ? mTwoBlcokInBytes : mOneBlockInBytes;
            boolean hasNetwork = Utils.hasNetwork(mContext);
            int requiredBytes = hasNetwork ? bytesRequired : mTwoBlcokInBytes;
            if (mBuffer.size() >= requiredBytes) {
                // If an audio message is still queued, this sample is dropped and the buffer reset
                // instead of queuing a second request.
                if (!mHandler.hasMessages(MSG_AUDIO_DATA)) {
                    // Leaving TRIGGERED before posting stops the chunks that follow from starting
                    // another read for the same trigger.
                    changeState(States.PENDING_FINGERPRINTING, true);
                    Log.d(TAG, "isRetry: "+(mConsecutiveNoMatchCounter>0));
                    // Only a one-block read passes false, and the buffer is then kept; a two-block
                    // read passes true and is followed by a reset.
                    final byte[] bytes = requiredBytes == mOneBlockInBytes ? mBuffer.readBytes(requiredBytes, false) : mBuffer.readBytes(requiredBytes, true);
                    if (requiredBytes != mOneBlockInBytes) {
                        // Clear old values when using new ones.
                        mBuffer.reset();
                    }
                    Message msg = mHandler.obtainMessage(MSG_AUDIO_DATA, bytes);
                    mHandler.sendMessage(msg);
                } else {
                    Log.w(TAG, "Fingerprinting rejected (+buffer reset) due to already having requests queued!");
                    mBuffer.reset();
                }
            }
        }
    }

    /**
     * Resets both counters and the trigger time; the trigger time starts the 30-second no-match
     * retry window in IdentificationTask.
     */
    @Override
    public void onStartRecording() {
        Log.d(TAG, "onStartRecording()");
        mNetworkQueries = 0;
        mConsecutiveNoMatchCounter = 0;
        mTriggeredTime = System.currentTimeMillis();

        track().recordingStarted();
        changeState(States.RECORDING, true);
    }

    /**
     * Moves to IDLE, notifies clients and empties the buffer, but keeps the counters, unlike
     * releaseBuffer.
     */
    @Override
    public void onStopRecording() {
        Log.d(TAG, "onStopRecording(), state = " + mState);
        changeState(States.IDLE, true);
        if (mBuffer != null) {
            mBuffer.reset();
        }
    }

    /**
     * Forwards audio-source errors to the service handler as MSG_ERROR, with the exception as obj.
     */
    @Override
    public void onError(final AudioSourceException e) {
        final Message msg = mAcrServiceHandler.obtainMessage(Messages.MSG_ERROR.ordinal(), e);
        mAcrServiceHandler.sendMessage(msg);
    }

    /**
     * Same forwarding for any other exception, including those caught inside tasks.
     */
    @Override
    public void onError(final Exception e) {
        final Message msg = mAcrServiceHandler.obtainMessage(Messages.MSG_ERROR.ordinal(), e);
        mAcrServiceHandler.sendMessage(msg);
    }


    /**
     * The service handler gets the register-passive message before clients get the result; result
     * can be null when SdkHandler finds the pool busy.
     */
    @Override
    public void sendResult(final TrackingResult result) {
        mAcrServiceHandler.sendEmptyMessage(Messages.MSG_SERVICE_REGISTER_PASSIVE.ordinal());
        mServiceClients.sendMessage(Messages.MSG_RESULT.ordinal(), result);
    }

    @Override
    public void sendStatus(final AcrStatus status) {
        mServiceClients.sendMessage(Messages.MSG_STATUS.ordinal(), status);
    }

    /**
     * Quitting the looper stops further requests from being handled, and clearing mSdkLooper tells
     * running tasks to drop their results. shutdown lets tasks already submitted finish but
     * rejects new ones.
     */
    @Override
    public void release() {
        Log.d(TAG, "release()");
        track().releaseState();
        if (mSdkLooper != null) {
            mSdkLooper.quit();
            mSdkLooper = null;
        }
        mRecognitionTasksThreadPool.shutdown();
    }

    /**
     * Only logs the mode; it has no effect on behaviour.
     */
    @Override
    public void setMode(final int mode) {
        Log.d(TAG, "setMode() mode: " + mode);
    }

    @Override
    public Messenger getMessenger() {
        Log.d(TAG, "getMessenger()");
        return mMessenger;
    }

    @Override
    public States getCurrentState() {
        Log.d(TAG, "getCurrentState(), returns " + mState);
        return mState;
    }

    @Override
    public long getTriggeredTime() {
        return mTriggeredTime;
    }

    @Override
    public void setTriggeredTime(long triggeredTime) {
        mTriggeredTime = triggeredTime;
    }

    @Override
    public int getNetworkQueries() {
        return mNetworkQueries;
    }

    @Override
    public int getConsecutiveNoMatches() {
        return mConsecutiveNoMatchCounter;
    }

    /**
     * Clears the counters and the buffer without changing state, so the next trigger is treated as
     * a first query.
     */
    @Override
    public void releaseBuffer() {
        Log.d(TAG, "releaseBuffer()");
        if (mBuffer != null) {
            mNetworkQueries = 0;
            mConsecutiveNoMatchCounter = 0;
            mBuffer.reset();
        }
    }

    /**
     * Changes the state
     * 
     * @param newState
     *            the new state.
     * @param notifyListeners
     *            true if listeners should be notified.
     */
    private synchronized void changeState(final States newState, boolean notifyListeners) {
        // Synchronized because the audio thread, the handler thread and pool threads all change
        // state. Passing false changes the state silently; only the no-match retry in
        // IdentificationTask does this.
        Log.d(TAG, "changeState(newState = " + newState + ", notifyListeners = " + notifyListeners + ")");
        mState = newState;
        if (notifyListeners){
            sendStatus(new StateChangeStatus(newState));
        }
    }

    /**
     * Default handler for silence
     */
    private void handleSilence() {
        track().silence();
        mBuffer.reset();
        changeState(States.RECORDING, true);
        sendStatus(new SilenceStatus());
    }

    private SdkAnalyticsTracker track() {
        return mSdkTracker;
    }

    /**
     * The fingerprint is encoded as UTF-8, the same charset PendingSearchTask decodes with, so a
     * client can later pass these bytes back to identify. With a null fingerprint the result
     * carries no bytes and no network-error flag.
     */
    private void sendNetworkError(final String fingerprint) {
        changeState(States.RECORDING, true);

        if (fingerprint != null) {
            TrackingResult trackingResult = new TrackingResult(fingerprint.getBytes(Charset.forName("UTF-8")));
            trackingResult.setIsNetworkError(true);
            sendResult(trackingResult);
        } else {
            sendResult(new TrackingResult(null));
        }
    }

    /**
     * Runs on the SDK looper thread, so submissions and updates to mMostRecentTask happen in order
     * there.
     */
    @SuppressLint("HandlerLeak")
    private final class SdkHandler extends Handler {

        public SdkHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // When the active threads reach the core size, the request is dropped: clients get a
            // null result, the state returns to RECORDING and the pool-full event is tracked.
            // Unknown message codes are ignored.
            if (mRecognitionTasksThreadPool.getCorePoolSize() > mRecognitionTasksThreadPool.getActiveCount()) {
                MusicRecognitionTask musicRecognitionTask = null;
                switch (msg.what) {
                    case MSG_AUDIO_DATA:
                        musicRecognitionTask = new IdentificationTask((byte[]) msg.obj);
                        break;
                    case MSG_FINGERPRINT:
                        musicRecognitionTask = new PendingSearchTask((byte[]) msg.obj);
                        break;
                    default:
                        break;
                }
                if (musicRecognitionTask != null) {
                    if (mMostRecentTask != null) {
                        mMostRecentTask.cancel();
                    }
                    mMostRecentTask = musicRecognitionTask;
                    mRecognitionTasksThreadPool.execute(musicRecognitionTask);
                }
            } else {
                sendResult(null);
                changeState(States.RECORDING, true);
                track().threadPoolFull();
            }
        }
    }

    /**
     * Each task builds its own GnMusicId from mGnUser, asking for a single result; a construction
     * failure is only logged.
     */
    private abstract class MusicRecognitionTask implements Runnable {

        /**
         * Set by cancel from another thread; run reads it to decide whether to report.
         */
        protected boolean mCancelled = false;
        protected GnMusicId mGnMusicId;

        public MusicRecognitionTask() {
            try {
                mGnMusicId = new GnMusicId(mGnUser);
                mGnMusicId.options().resultSingle(true);
            } catch (Exception e) {
                Log.e(TAG, "Error when initializing", e);
            }
        }

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public abstract void run();
    }

    /**
     * Looks up a fingerprint that already exists. fingerprintBegin and fingerprintEnd are called
     * with no audio written, and findAlbums then uses the decoded string. The array is copied so
     * that later changes by the caller don't affect the lookup.
     */
    private class PendingSearchTask extends MusicRecognitionTask {

        private byte[] mFingerprint;

        public PendingSearchTask(byte[] fingerprint) {
            super();
            if (fingerprint != null) {
                mFingerprint = Arrays.copyOf(fingerprint, fingerprint.length);
            }
        }

        @Override
        public void run() {
            if (mFingerprint != null) {
                final String fingerprintStr = new String(mFingerprint, Charset.forName("UTF-8"));
                if (Utils.hasNetwork(mContext)) {
                    try {
                        mGnMusicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6, mAudioSource.getSampleRate(), mAudioSource.getBitsPerSample(), mAudioSource.getChannels());
                        mGnMusicId.fingerprintEnd();
                        final GnResponseAlbums result = mGnMusicId.findAlbums(fingerprintStr, GnFingerprintType.kFingerprintTypeStream6);
                        Log.d(TAG, "result = " + result);
                        // Outcomes are reported only when the task was not cancelled during the
                        // network call. Without network, or on a lookup error, the same
                        // fingerprint is returned as a network error so it can be retried; the
                        // no-audio code only sends SilenceStatus and leaves the state unchanged.
                        if (!mCancelled) {
                            changeState(States.RECORDING, true);

                            TrackingResult trackingResult = GnResultTransformer.gnResponseAlbumsToTrackingResult(result);
                            trackingResult.setFingerprint(mFingerprint);

                            sendResult(trackingResult);
                        }
                    } catch (GnException e) {
                        if (!mCancelled) {
                            if (e.errorCode() == GN_NO_AUDIO_ERROR) {
                                sendStatus(new SilenceStatus());
                            } else {
                                sendNetworkError(fingerprintStr);
                            }
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    sendNetworkError(fingerprintStr);
                }
            }
        }
    }

    /**
     * Fingerprints a copy of raw audio bytes, looks the fingerprint up when there is network, and
     * either reports or re-arms the trigger once for a retry.
     */
    private class IdentificationTask extends MusicRecognitionTask {
        private byte[] mAudioBytes;

        public IdentificationTask(byte[] audioBytes) {
            super();
            if (audioBytes != null){
                mAudioBytes = new byte[audioBytes.length];
                System.arraycopy(audioBytes, 0, mAudioBytes, 0, audioBytes.length);
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "executeSearch()");
            if (!mCancelled) {
                changeState(States.FINGERPRINTING, true);

                String fingerprint = null;

                if (mAudioBytes != null && mAudioBytes.length > 0) {
                    // The block count 2 or 1 is worked out from the sample length and is used only
                    // for analytics.
                    final int blocks = mAudioBytes.length >= mTwoBlcokInBytes ? 2 : 1;

                    // Set before the try so that error analytics have a time even when failure
                    // comes before lookup; it is reset just before findAlbums.
                    long gnLookupTime = System.currentTimeMillis();

                    try {
                        final long t0 = System.currentTimeMillis();
                        Log.d(TAG, "mAudioSource = "+ mAudioSource.getClass().getName());
                        Log.d(TAG, "mAudioSource.sampleRate = "+ mAudioSource.getSampleRate());
                        Log.d(TAG, "mAudioSource.getBitsPerSample() = "+ mAudioSource.getBitsPerSample());
                        Log.d(TAG, "mAudioSource.getChannels() = "+ mAudioSource.getChannels());
                        mGnMusicId.fingerprintBegin(GnFingerprintType.kFingerprintTypeStream6, mAudioSource.getSampleRate(), mAudioSource.getBitsPerSample(), mAudioSource.getChannels());
                        mGnMusicId.fingerprintWrite(mAudioBytes, mAudioBytes.length);
                        mGnMusicId.fingerprintEnd();
                        fingerprint = mGnMusicId.fingerprintDataGet();
                        Log.d(TAG, "fingerprinting done with fingerprint: " + fingerprint);

                        if (fingerprint == null) {
                            Log.e(TAG, "Fingerprint was null");
                            track().userPerformanceError("SILENCE");
                            handleSilence();
                        } else if (Utils.hasNetwork(mContext)) {
                            Log.d(TAG, "Time for fingerprinting (ms) = " + (System.currentTimeMillis() - t0));
                            gnLookupTime = System.currentTimeMillis();

                            // Counted before the lookup; the count drives the retry rule below and
                            // makes the next sample two blocks.
                            mNetworkQueries++;

                            final GnResponseAlbums result = mGnMusicId.findAlbums(fingerprint, GnFingerprintType.kFingerprintTypeStream6);
                            // If we weren't cancelled during the network call, proceed.
                            if (!mCancelled) {
                                if (mSdkLooper != null) {
                                    TrackingResult trackingResult = GnResultTransformer.gnResponseAlbumsToTrackingResult(result);
                                    Log.d(TAG, "result obtained, isMatch() = "+trackingResult.isMatch());

                                    // Trace: first query, no match, 20 s after the trigger:
                                    // nothing is sent, the no-match counter goes up and the state
                                    // quietly returns to TRIGGERED, so the next chunk gathers two
                                    // blocks. A second query, a match, or 30 s or more always
                                    // sends the result.
                                    if (!trackingResult.isMatch() && mNetworkQueries == 1 && (System.currentTimeMillis() - mTriggeredTime) < 1000 * 30) {
                                        // No match and first network query - do not send result. (no match + under x seconds)
                                        track().noMatchRetry(blocks,gnLookupTime);
                                        mConsecutiveNoMatchCounter++;
                                        changeState(States.TRIGGERED, false);
                                    } else {
                                        // Match or no match, send result
                                        track().lookupResult(trackingResult, mAudioBytes.length, blocks, gnLookupTime);
                                        sendResult(trackingResult);
                                        changeState(States.RECORDING, true);
                                    }
                                } else {
                                    Log.d(TAG, "The MusicRecognitionEntourageSdk has been released.");
                                }
                            }
                        } else {
                            track().noNetwork();
                            sendNetworkError(fingerprint);
                        }
                    } catch (final GnException e) {
                        if (mSdkLooper != null) {
                            if (e.errorCode() == GN_NO_AUDIO_ERROR) {
                                track().ixdavanSilenceError();
                                handleSilence();
                            } else if (e.errorCode() == FAILED_TO_COMMUNICATE_WITH_SERVERS) {
                                track().noNetworkError();
                                sendNetworkError(fingerprint);
                            } else {
                                track().ixdavanMatchRate("ERROR", false);
                                String ixdavanError = Long.toString(e.errorCode());
                                Log.d(TAG, "Unknown gn error: " + ixdavanError);
                                track().ixdavanError(ixdavanError, gnLookupTime);

                                sendNetworkError(fingerprint);
                            }
                        } else {
                            Log.d(TAG, "The MusicRecognitionEntourageSdk has been released.");
                        }
                    } catch (final Exception e) {
                        Log.w(TAG, "Exception in identification ", e);
                        if (mSdkLooper != null) {
                            track().ixdavanUnknownError();
                            changeState(States.RECORDING, true);
                            onError(e);
                        }
                    }
                }
            }

            // Reached for a task cancelled before it started as well as one cancelled during
            // lookup.
            if (mCancelled) {
                Log.d(TAG, "IdentificationTask cancelled by user.");
            }
        }
    }
}
