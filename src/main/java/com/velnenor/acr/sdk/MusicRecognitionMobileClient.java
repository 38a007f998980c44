/*
 * Streams incoming audio into a circular buffer on a private handler thread and runs a music
 * search against the GN SDK once identification is requested. Audio chunks from
 * onAudioBytesAvailable are posted to SdkHandler, which appends them to mBuffer and, while the
 * state is TRIGGERED and at least TWO_BLOCKS bytes are buffered, calls executeSearch. A search can
 * also start at once from identify when a stored fingerprint is passed in. Both search paths
 * report to SearchResultReady, which turns the best response into a TrackingResult, sends it to
 * the service clients and puts the state back to RECORDING. init must run before any search
 * because it sets up the process-wide static sConfig; errors go to the service handler as
 * MSG_ERROR messages.
 */
package com.velnenor.acr.sdk;

import com.sonyericsson.trackid.tracking.CircularBuffer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.ixdavan.mmid.MobileSDK.GNConfig;
import com.ixdavan.mmid.MobileSDK.GNOperations;
import com.ixdavan.mmid.MobileSDK.GNSampleBuffer;
import com.ixdavan.mmid.MobileSDK.GNSearchResponse;
import com.ixdavan.mmid.MobileSDK.GNSearchResultReady;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.trackidcommon.util.Log;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Class to use for identification using ixdavan sdk.
 */
public class MusicRecognitionMobileClient implements ISdk {

    /**
     * Client IDs chosen by init from the device region: KOREA, JAPAN and CHINA each have their
     * own, and every other region uses the global one.
     */
    private static final String CHINA_CLIENT_ID = "CHINA_CLIENT_ID_PLACEHOLDER";
    private static final String JAPAN_CLIENT_ID  = "JAPAN_CLIENT_ID_PLACEHOLDER";
    private static final String GLOBAL_CLIENT_ID = "GLOBAL_CLIENT_ID_PLACEHOLDER";
    private static final String KOREA_CLIENT_ID = "KOREA_CLIENT_ID_PLACEHOLDER";

    /** value of the Ixdavan debug property */
    private static final String DEBUG_STATUS = "0";

    /** the tracker service Messenger */
    private final ServiceClients mServiceClients;

    /** the sdk messenger */
    private final Messenger mMessenger;

    /** the tracker service Handler */
    private final ServiceHandler mAcrServiceHandler;

    /** the sdk handler */
    private final Handler mHandler;

    /** Looper of the SDK thread */
    private Looper mLooper;

    /** tag for logging */
    private static final String TAG = MusicRecognitionMobileClient.class.getSimpleName();

    // Size of the audio buffer, in bytes.
    private static final int TWO_BLOCKS = 577536;

    /** Current state */
    private States mState;

    /** ixdavan recognition sdk config object */
    private static GNConfig sConfig = null;

    /** sample rate of the mono audio passed in */
    private final int mSampleRate;

    /**
     * Set just before a search starts, by identify on the caller's thread or by executeSearch on
     * the SDK thread, and read only to log the elapsed time when a result arrives.
     */
    private long mStartTime = 0;

    /** Circular buffer used to store audio data */
    private final CircularBuffer mBuffer;

    /** Sdk message to handle audio data */
    public static final int MSG_AUDIO_DATA = 1001;

    /**
     * Creates a new SDK object.
     * @param serviceHandler for handling messages sent to the service
     * @param serviceClients for sending messages to the registered clients
     * @param sampleRate the sample rate of the audio bytes which will be passed from the audio source
     */
    public MusicRecognitionMobileClient(@NonNull ServiceHandler serviceHandler, @NonNull ServiceClients serviceClients, int sampleRate) {
        mAcrServiceHandler = serviceHandler;
        mServiceClients = serviceClients;
        mSampleRate = sampleRate;

        // Initialize buffers
        mBuffer = new CircularBuffer(TWO_BLOCKS);

        // All MSG_AUDIO_DATA handling runs on this single thread, so every write to mBuffer and
        // every buffer-triggered search start is serialized here rather than on the audio source's
        // thread.
        HandlerThread handlerThread = new HandlerThread("MusicRecognitionMobileClient");
        handlerThread.start();

        // getLooper waits until the thread has prepared its looper, which is why the thread is
        // started first.
        mLooper = handlerThread.getLooper();

        mHandler = new SdkHandler(mLooper);
        // Returned by getMessenger so other components can post messages to SdkHandler on the SDK
        // thread.
        mMessenger = new Messenger(mHandler);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#sendResult(com.velnenor.acr.sdk.api.TrackingResult)
     */
    @Override
    public void sendResult(TrackingResult trackingResult) {
        // The service handler is sent MSG_CLIENT_REGISTER_PASSIVE before the result goes out.
        // Message codes are enum ordinals, so senders and receivers must share the same Messages
        // ordering.
        mAcrServiceHandler.sendEmptyMessage(Messages.MSG_CLIENT_REGISTER_PASSIVE.ordinal());
        mServiceClients.sendMessage(Messages.MSG_RESULT.ordinal(), trackingResult);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#sendStatus(com.velnenor.acr.sdk.api.AcrStatus)
     */
    @Override
    public void sendStatus(AcrStatus sdkStatus) {
        mServiceClients.sendMessage(Messages.MSG_STATUS.ordinal(), sdkStatus);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#init(android.content.Context)
     */
    @Override
    public void init(final Context context) throws InstantiationException {
        // State is reset to IDLE on every init call, even when the config already exists.
        mState = States.IDLE;
        String clientId;

        Utils.Country country = Utils.getClientRegion(context);

        switch (country) {
        case KOREA:
            clientId = KOREA_CLIENT_ID;
        break;

        case JAPAN:
            clientId = JAPAN_CLIENT_ID;
        break;

        case CHINA:
            clientId = CHINA_CLIENT_ID;
        break;

        default:
            clientId = GLOBAL_CLIENT_ID;
        break;
        }

        // sConfig is static, so the first successful init in the process fixes the client ID; a
        // later init with a different region keeps the first one. Localization is still applied
        // again on each call.
        if (sConfig == null) {
            // Every failure, including linkage errors from native code, nulls sConfig so a later
            // init tries again, and is reported to the caller as InstantiationException.
            try {
                sConfig = GNConfig.init(clientId, context);
                sConfig.setProperty("debugEnabled", DEBUG_STATUS);
            } catch (ExceptionInInitializerError initError) {
                sConfig = null;
                throw new InstantiationException("Problem initializing Ixdavan SDK");
            } catch (NoClassDefFoundError noClass) {
                sConfig = null;
                throw new InstantiationException("Problem initializing Ixdavan SDK");
            } catch (UnsatisfiedLinkError linkErr) {
                sConfig = null;
                throw new InstantiationException("Problem initializing Ixdavan SDK");
            } catch (Exception e) {
                sConfig = null;
                throw new InstantiationException("Problem initializing Ixdavan SDK");
            }
         }
        setLocalizationSupport();
    }

    private void setLocalizationSupport() {
        if (sConfig == null) {
            return;
        }

        // These defaults stay only for lookups that throw MissingResourceException. If the country
        // lookup succeeds and the language lookup throws, the looked-up country is kept and the
        // language stays "eng".
        String isoCountry = "USA";
        String isoLanguage = "eng";
        try {
            isoCountry = Locale.getDefault().getISO3Country();
            isoLanguage = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
        }

        sConfig.setProperty("content.country", isoCountry);
        sConfig.setProperty("content.lang", isoLanguage);
}

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#releaseBuffer()
     */
    @Override
    public void releaseBuffer() {
        // Clears buffered audio; the SDK thread may be writing to the same buffer at the same
        // time.
        mBuffer.reset();
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#onAudioBytesAvailable(byte[])
     */
    @Override
    public void onAudioBytesAvailable(byte[] buf) {
        // The array is stored in the message by reference and read later on the SDK thread, so its
        // contents must not change after this call.
        Message message = mHandler.obtainMessage(MSG_AUDIO_DATA, buf);
        mHandler.sendMessage(message);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#onStartRecording()
     */
    @Override
    public void onStartRecording() {
        Log.d(TAG, "onStartRecording()");
        // RECORDING alone never starts a search; SdkHandler searches only in the TRIGGERED state.
        mState = States.RECORDING;
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#onStopRecording()
     */
    @Override
    public void onStopRecording() {
        Log.d(TAG, "onStopRecording()");
        mState = States.IDLE;
        // Dropping buffered audio here keeps a later recording session from being mixed with audio
        // from this one.
        mBuffer.reset();
    }

    /**
     * Clears any resources used by the SDK by quitting its thread.
     */
    @Override
    public void release() {
        Log.d(TAG, "release()");
        // The null check makes repeated release calls harmless. After the looper quits, messages
        // posted to mHandler are no longer handled.
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#onError(com.velnenor.acr.sdk.api.audiosource.AudioSourceException)
     */
    @Override
    public void onError(AudioSourceException error) {
        // Audio source errors go to the service's handler, not straight to the clients.
        Message message = mAcrServiceHandler.obtainMessage(Messages.MSG_ERROR.ordinal(), error);
        mAcrServiceHandler.sendMessage(message);
    }

    @Override
    public void onError(Exception error) {
        Message message = mAcrServiceHandler.obtainMessage(Messages.MSG_ERROR.ordinal(), error);
        mAcrServiceHandler.sendMessage(message);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#identify(byte[])
     */
    @Override
    public void identify(byte[] fingerprint) {
          // With a null fingerprint only the state changes, and SdkHandler starts the search once
          // enough audio is buffered. With a fingerprint the search starts at once, and the bytes
          // are turned into a string using the platform default charset.
          mState = States.TRIGGERED;
          Log.d(TAG,"identify ");
          if (fingerprint != null) {
                Log.d(TAG,"identify - with finger");
                mStartTime = System.currentTimeMillis();
                String str = new String(fingerprint);
                GNOperations.searchByFingerprint(new SearchResultReady(), sConfig, str);
         }
    }

    @Override
    public void cancelIdentification() {
        Log.w(TAG, "Cancel identification not implemented yet.");
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#setMode(int)
     */
    @Override
    public void setMode(int mode) {
        Log.d(TAG, "setMode() mode: " + mode);
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#getMessenger()
     */
    @Override
    public Messenger getMessenger() {
        Log.d(TAG, "getMessenger()");
        return mMessenger;
    }

    /* (non-Javadoc)
     * @see com.velnenor.acr.sdk.ISdk#getCurrentState()
     */
    @Override
    public States getCurrentState() {
        Log.d(TAG, "getCurrentState(), returns " + mState);
        return mState;
    }

    /**
     * Call to execute search.
     */
    private void executeSearch() {
        Log.d(TAG, "executeSearch()");

        // FINGERPRINTING keeps SdkHandler from starting another search while this one is running,
        // until GNResultReady sets the state back to RECORDING.
        mState = States.FINGERPRINTING;

        if (mBuffer.size() > 0) {
            try {
                // Reads up to TWO_BLOCKS bytes, which is also the buffer's capacity. The sample
                // buffer is declared as one channel at mSampleRate, matching the mono audio passed
                // in.
                byte[] audioBytes = mBuffer.readBytes(TWO_BLOCKS, false);
                GNSampleBuffer buffer = new GNSampleBuffer(audioBytes, 1, mSampleRate);

                mStartTime = System.currentTimeMillis();
                GNOperations.recognizeMIDStreamFromPcm(new SearchResultReady(), sConfig, buffer);
            } catch (RuntimeException exception) {
                // Search failures become MSG_ERROR messages to the service handler instead of
                // being thrown on the SDK thread.
                onError(exception);
            } catch (Exception gnsdkError) {
                onError(gnsdkError);
            }
        }
    }

    /**
     * Callback shared by the fingerprint search and the PCM stream search.
     */
    private final class SearchResultReady implements GNSearchResultReady {

        @Override
        public void GNResultReady(com.ixdavan.mmid.MobileSDK.GNSearchResult result) {
            Log.d(TAG,"result ready after : " + (System.currentTimeMillis() - mStartTime));
            GNSearchResponse response = null;
            // A null result sends nothing. A result without a best response still passes the null
            // response to the transformer and sends what comes back.
            if (result != null) {
                response = result.getBestResponse();
                if (response != null) {
                    Log.d(TAG,"response :" + response.getTrackTitle());
                    Log.d(TAG,"id :" + response.getTrackId());
                } else {
                    Log.d(TAG,"no response");
                }
                TrackingResult trackingResult = GnResultTransformer.gnSearchResponseToTrackingResult(response);

                sendResult(trackingResult);
            }
            // The state returns to RECORDING whatever the outcome, so another identify call is
            // needed before the next search.
            mState = States.RECORDING;
        }
    }

    /**
     * Class handling messages sent to the internal sdk thread.
     */
    @SuppressLint("HandlerLeak")
    private final class SdkHandler extends Handler {

        /**
         * Constructs a SdkHandler to handle all messages sent to the sdk (this class).
         *
         * @param looper looper to use
         */
        public SdkHandler(Looper looper) {
            // Binds the handler to the SDK thread's looper, so handleMessage runs there.
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            switch (msg.what) {
            /* MSG_AUDIO_DATA */
            case MSG_AUDIO_DATA:
                byte[] tmpAudioBytes = (byte[]) msg.obj;

                // The write comes before the check, so the chunk that brings the buffer to
                // TWO_BLOCKS while TRIGGERED starts the search. If the buffer is already full when
                // identify sets TRIGGERED, the next chunk that arrives starts it.
                mBuffer.writeBytes(tmpAudioBytes, tmpAudioBytes.length);
                if (mState == States.TRIGGERED && mBuffer.size() >= TWO_BLOCKS)  {
                    executeSearch();
                }
            break;
            default:
            break;
            }
        }
    }

}
