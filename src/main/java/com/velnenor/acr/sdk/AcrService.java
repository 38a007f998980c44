package com.velnenor.acr.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.ErrorValues;
import com.velnenor.acr.sdk.api.IResultListener;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;
import com.velnenor.acr.sdk.util.UtilRadioManager;
import com.velnenor.acr.sdk.util.UtilStatusLogger;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This is the background recognition service. It is common for both the intent and the binder interface. Management of the audio sources is made
 * from this service.
 */
public class AcrService extends Service implements IResultListener, AudioSourceListener,
        SharedPreferences.OnSharedPreferenceChangeListener, AudioFocusControl.AudioFocusListener,
        NetworkMonitor.NetworkChangeListener {

    /**
     * Used both as the delay before closing the service and before stopping the audio source.
     */
    private static final long WAIT_CLOSE_SERVICE = TimeUnit.SECONDS.toMillis(1);

    private static final String TAG = AcrService.class.getSimpleName();

    private static final String DEFAULT_ACR_AUDIO_SOURCE = "AcrAudioSource";
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    /**
     * Equal to MUSIC_SDK_ENTOURAGE, so the default selects the Entourage SDK.
     */
    private static final String DEFAULT_MUSIC_SDK_NAME = "Entourage";

    private static final String MUSIC_SDK_ENTOURAGE = "Entourage";
    private static final String MUSIC_SDK_MOBILE_SDK = "MobileSdk";

    /**
     * Messages that can be sent to the service using intent interface.
     */
    public static final String ACTION_IDENTIFY = "com.velnenor.acr.ACTION_IDENTIFY";

    /**
     * Errors when running the service.
     */
    public static final String ACTION_ERROR = "com.velnenor.acr.ACTION_ERROR";

    /**
     * Broadcast sent when a match is found.
     */
    public static final String ACTION_MATCH = "com.velnenor.acr.ACTION_MATCH";

    /**
     * Broadcast sent when no match is found.
     */
    public static final String ACTION_NO_MATCH = "com.velnenor.acr.ACTION_NO_MATCH";

    /**
     * Broadcast sent when a search is pending due to network errors.
     */
    public static final String ACTION_PENDING_SEARCH = "com.velnenor.acr.ACTION_PENDING_SEARCH";

    /**
     * Broadcast sent when the service is destroyed.
     */
    public static final String ACTION_SERVICE_DESTROY = "com.velnenor.acr.ACTION_SERVICE_DESTROY";

    /**
     * Broadcast sent when recording starts.
     */
    public static final String ACTION_RECORDING_START = "com.velnenor.acr.ACTION_RECORDING_START";

    /**
     * Broadcast sent when recording stops.
     */
    public static final String ACTION_RECORDING_STOP = "com.velnenor.acr.ACTION_RECORDING_STOP";

    /**
     * Extra with error message when an error occurred.
     */
    private static final String ERROR_STATUS = "error.status";

    /**
     * Extra with result parcelable when a result is found.
     */
    public static final String RESULT_EXTRA = "result.extra";

    public static final String ACR_SOURCE_KEY = "acr.source";

    /**
     * Fingerprint tag.
     */
    public static final String FINGERPRINT_TAG = "fingerprint";

    public static final String PREFS = "AcrServicePreferences";

    /**
     * Preference with accuracy mode key. This preference decides which tracking mode should be used.
     */
    public static final String PREF_KEY_ACCURACY = "accuracy";

    /**
     * Preference with recognition MusicId enabled key.
     */
    public static final String PREF_KEY_RECOGNITION_MUSIC_ENABLED = "recognition_music_enabled";

    /**
     * Preference with recognition acr enabled key.
     */
    public static final String PREF_KEY_RECOGNITION_ACR_ENABLED = "recognition_acr_enabled";

    /**
     * Preference with recognition MusicId SDK key
     */
    public static final String PREF_KEY_RECOGNITION_MUSIC_SDK = "recognition_music_sdk";

    /**
     * Preference with save log key
     */
    public static final String PREF_KEY_SAVE_LOG = "save_log";

    /**
     * Preference with audio source key
     */
    public static final String PREF_AUDIO_SOURCE = "audio_source";

    /**
     * Preference with audio source save key
     */
    public static final String PREF_AUDIO_SOURCE_SAVE = "audio_source_save";

    /**
     * Preference with audio source sample rate key
     */
    public static final String PREF_AUDIO_SOURCE_SAMPLERATE = "audio_source_samplerate";

    /**
     * Preference with audio source amplify key
     */
    public static final String PREF_AUDIO_SOURCE_AMPLIFY = "audio_source_amplify";

    /**
     * Preference with audio source window size key
     */
    public static final String PREF_AUDIO_SOURCE_RMS_WINDOW = "audio_source_rms_window";

    /**
     * Preference with audio source variable gain key
     */
    public static final String PREF_AUDIO_SOURCE_VARIABLE_GAIN = "audio_source_variable_gain";

    /**
     * Preference with Bluetooth address key
     */
    public static final String PREF_KEY_BLUETOOTH_ADDRESS = "accessory_bluetooth_address";

    /**
     * The handler for the service. Will receive all the control messages for the service.
     */
    private volatile ServiceHandler mServiceHandler;

    /**
     * Messenger for passing messages.
     */
    private Messenger mMessenger;

    /**
     * The binder to be used when binding to the service.
     */
    private volatile AcrServiceBinder mBinder;

    /**
     * A thread safe list of services
     */
    private ServiceClients mServiceClients;

    /**
     * The current service state.
     */
    private AcrServiceStates mState;
    private volatile Looper mServiceLooper; // A handler and looper of the service thread.

    /**
     * Preferences used to initiate the service
     */
    private SharedPreferences mPrefs;

    /**
     * Register source for reporting errors. This will get set if an error occurs after initialization. If not set this indicates an error happened
     * during initialization and we haven't been able to create an sdk.
     */
    private AcrStatus mErrorStatus;

    /**
     * A list of all recognition sdk (implementation of ISdk) that can be used to retrieve info about a recording. This collection is populated at
     * service initiation and all sdks are added. All requests will be sent to all implementations of ISdk.
     */
    private List<ISdk> mSdkList;
    private String mAcrSourceKey;

    /**
     * This list contains all listeners that should be notified when something interesting happens with the music recording source.
     */
    private List<AudioSourceListener> mAudioSourceListeners;

    /**
     * Active audio source through which data is recorded
     */
    private InternalAbstractAudioSource mAudioSource;

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("AcrService");
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        thread.start();

        mErrorStatus = null;
        // Copy-on-write lists let the main thread (onDestroy, preference callbacks) iterate while
        // the handler thread clears or adds entries, without ConcurrentModificationException.
        mSdkList = new CopyOnWriteArrayList<ISdk>();
        mAudioSourceListeners = new CopyOnWriteArrayList<AudioSourceListener>();
        setState(AcrServiceStates.UNINITIALIZED);
        mAcrSourceKey = null;

        // Get the HandlerThread's Looper and use it for our Handler

        mServiceLooper = thread.getLooper(); // Looper for service thread and handler
        mServiceHandler = new ServiceHandler(mServiceLooper, this);
        mMessenger = mServiceHandler.getMessenger();
        mBinder = new AcrServiceBinder(this, mMessenger);

        mServiceClients = new ServiceClients(mMessenger);

        // We should be able to handle status
        mServiceClients.register(mMessenger, ServiceClients.Priority.PASSIVE);
        mPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        // We need to listen to a lot of callbacks; audio, identification...
        mAudioSourceListeners.add(this);
        NetworkMonitor.getInstance().addNetworkChangeListener(this);

        // Initiate the service
        mServiceHandler.sendEmptyMessage(Messages.MSG_INIT_SERVICE.ordinal());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        setState(AcrServiceStates.STOPPING);

        mAcrSourceKey = null;
        NetworkMonitor.getInstance().removeNetworkChangeListener(this);

        Intent intent = new Intent(ACTION_SERVICE_DESTROY);
        sendBroadcast(intent);

        // Drops delayed passive, stop-source and stop-service messages so they cannot act on a
        // service being torn down.
        if (mServiceHandler != null) {
            mServiceHandler.removeMessages(Messages.MSG_SERVICE_REGISTER_PASSIVE.ordinal());
            mServiceHandler.removeMessages(Messages.MSG_STOP_AUDIO_SOURCE.ordinal());
            mServiceHandler.removeMessages(Messages.MSG_STOP_SERVICE.ordinal());
        }

        AcrStatus finishStatus = new SdkStatus(AcrStatus.STOPPING_SERVICE, AcrStatus.STATUS_TYPE_OPERATIONS, "Stopping service...", 0.0);
        if (mServiceClients != null) {
            mServiceClients.sendMessage(Messages.MSG_STATUS.ordinal(), finishStatus);
        }

        if (mAudioSource != null) {
            mAudioSource.stop();
            mAudioSource.release();
        }

        if (mAudioSourceListeners != null) {
            mAudioSourceListeners.clear();
        }

        if (mSdkList != null) {
            for (ISdk sdk : mSdkList) {
                sdk.release();
            }
            mSdkList.clear();
        }

        if (mPrefs != null) {
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        if (mServiceLooper != null) {
            // Quit comes last. Once the looper has quit, messages sent to the service handler are
            // no longer delivered.
            mServiceLooper.quit();
        }

        setState(AcrServiceStates.UNINITIALIZED);
        ApplicationSessionEvents.getInstance().sendAppSessionClosedEvents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Start command received with intent: " + intent);
        Message msg;

        // Every start command clears the key. An intent without ACR_SOURCE_KEY therefore makes
        // switchAudioSourceIfNeeded() prefer the GN_MIC source again.
        mAcrSourceKey = null;
        if (intent != null) {
            // Send the intent to service handler
            msg = mServiceHandler.obtainMessage(Messages.MSG_INTENT.ordinal(), startId, 0, intent);

            if (intent.hasExtra(ACR_SOURCE_KEY)) {
                mAcrSourceKey = intent.getStringExtra(ACR_SOURCE_KEY);
                Log.d(TAG, "mAcrSourceKey set to = " + mAcrSourceKey);
                Log.d(TAG, "Stopping recording to force a new audio source.");
                // This changes only the state and does not stop the source. The NOT_RECORDING
                // state is what makes identify() run switchAudioSourceIfNeeded() and build a
                // source for the new key.
                setState(AcrServiceStates.NOT_RECORDING);
            }

            if (msg != null) {
                mServiceHandler.sendMessage(msg);
            }
        }
        // The system will not recreate the service after killing it. Work resumes only on the next
        // explicit start or bind.
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusLost() {
        Log.d(TAG, "Lost audio focus. Stopping audio source");
        stopAudioSource(AcrServiceStates.NOT_RECORDING);
    }

    @Override
    public void onStartRecording() {
        Log.d(TAG, "Sending RECORDING_START intent");
        Intent intent = new Intent(ACTION_RECORDING_START);
        this.sendBroadcast(intent);
    }

    @Override
    public void onStopRecording() {
        Log.d(TAG, "Sending STOP_RECORDING intent.");
        Intent intent = new Intent(ACTION_RECORDING_STOP);
        this.sendBroadcast(intent);
    }

    @Override
    public void onError(AudioSourceException exception) {
        Log.e(TAG, "An error occurred with the audio source.", exception);
    }

    @Override
    public void onAudioBytesAvailable(byte[] data) {
        // Calculate and display the RMS power
        double sum = 0;
        long num = 0;

        for (int i = 1; i < data.length; i += 2) {
            // Decodes one 16-bit little-endian PCM sample. The high byte keeps its sign and the
            // low byte is masked to 0..255. For example, the pair 0x00, 0x40 gives 0x4000 = 16384,
            // so f ≈ 0.5. The loop starts at 1 and steps by 2, so an odd trailing byte is ignored.
            int sample = ((data[i] << 8) | (data[i - 1] & 0xFF));
            double f = sample / (double)Short.MAX_VALUE;
            sum += f * f;
            num++;
        }

        // The sum > 0 guard keeps log10(0) = -Infinity out of the status, so a silent or empty
        // buffer sends no level at all.
        if (sum > 0 && num > 0) {
            double level = sum / num;
            level = Math.sqrt(level);
            // Converts RMS to decibels relative to full scale. A constant sample of 16384 gives
            // RMS ≈ 0.5 and 20 * log10(0.5) ≈ -6.02, sent as "-6dB.". A full-scale buffer is about
            // 0 dB, and -32768 can land a hair above it.
            level = 20 * Math.log10(level);

            // The message text ends in "dB". onStatus() relies on that to keep these frequent
            // level updates out of the verbose log, so changing the suffix changes the logging.
            AcrStatus volumeStatus = new SdkStatus(AcrStatus.VOLUME, AcrStatus.STATUS_TYPE_DEBUG, (Math.round(level)) + "dB.", level);
            if (mServiceClients != null) {
                mServiceClients.sendMessage(Messages.MSG_STATUS.ordinal(), volumeStatus);
            }
        }
    }

    @Override
    public void onResult(TrackingResult result) {

        if (result != null) {
            Log.d(TAG, "Got a result: " + result.toString());
            Intent intent = new Intent();

            // Pass through the ACR_SOURCE_KEY extra
            if (mAcrSourceKey != null) {
                intent.putExtra(ACR_SOURCE_KEY, mAcrSourceKey);
            }

            if (result.isMatch()) {
                intent.setAction(ACTION_MATCH);
                // RESULT_EXTRA holds different types per action: the full TrackingResult for a
                // match and only the fingerprint for a pending search. Receivers must check the
                // action before reading it.
                intent.putExtra(RESULT_EXTRA, result);
            } else {
                if (result.isNetworkError()) {
                    intent.setAction(ACTION_PENDING_SEARCH);
                    intent.putExtra(RESULT_EXTRA, result.getFingerprint());
                } else {
                    intent.setAction(ACTION_NO_MATCH);
                }
            }

            sendBroadcast(intent);
        }
    }

    @Override
    public void onStatus(AcrStatus status) {
        // Do not print too much data
        if (status.getMessage().contains("dB")) {
            return;
        }

        Log.v(TAG, "Got status: " + status.toString());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Null or empty keys are ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Log.d(TAG, "Preference change: " + key);
        // If the accuracy changed, update this on all sdks
        if (key.equalsIgnoreCase(PREF_KEY_ACCURACY)) {
            int mode = prefs.getInt(PREF_KEY_ACCURACY, 0);
            if (mSdkList != null) {
                for (ISdk sdk : mSdkList) {
                    sdk.setMode(mode);
                }
            }
        }

        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE)) {
            // Changing the audio source requires a restart of the entire service
            String source = prefs.getString(PREF_AUDIO_SOURCE, "Acr");
            Log.d(TAG, "Need to restart service to change music SDK to: " + source);
            // stopSelf() only destroys the service once no client is bound to it.
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE_SAVE)) {
            // Changing the audio source save to file requires a restart of the entire service
            boolean saveToFile = prefs.getBoolean(PREF_AUDIO_SOURCE_SAVE, false);
            Log.d(TAG, "Need to restart service to apply new save audio to file: " + saveToFile);
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE_SAMPLERATE)) {
            // Changing the sample rate requires a restart of the entire service
            int rate = prefs.getInt(PREF_AUDIO_SOURCE_SAMPLERATE, DEFAULT_SAMPLE_RATE);
            Log.d(TAG, "Need to restart service to apply new sample rate: " + rate);
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE_AMPLIFY)) {
            // Changing the amplification requires a restart of the entire service
            int amplify = prefs.getInt(PREF_AUDIO_SOURCE_AMPLIFY, 100);
            Log.d(TAG, "Need to restart service to apply new sample rate: " + amplify);
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_KEY_RECOGNITION_MUSIC_ENABLED)) {
            // Changing from acr to music or vice versa needs to restart the service
            boolean mEnabled = prefs.getBoolean(PREF_KEY_RECOGNITION_MUSIC_ENABLED, false);
            Log.d(TAG, "Need to restart service to change music recognition to: " + mEnabled);
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_KEY_RECOGNITION_ACR_ENABLED)) {
            // Changing from acr to music or vice versa needs to restart the service
            boolean mEnabled = prefs.getBoolean(PREF_KEY_RECOGNITION_ACR_ENABLED, true);
            Log.d(TAG, "Need to restart service to change acr recognition to: " + mEnabled);
            stopSelf();
        }

        if (key.equalsIgnoreCase(PREF_KEY_RECOGNITION_MUSIC_SDK)) {
            // Changing the music sdk needs to restart the service
            String value = prefs.getString(PREF_KEY_RECOGNITION_MUSIC_SDK, "MusicID");
            Log.d(TAG, "Need to restart service to change music SDK to: " + value);
            stopSelf();
        }

        // The following three keys are only logged and change nothing at runtime.
        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE_RMS_WINDOW)) {
            Log.d(TAG, "audio_source_rms_window changed");
        }

        if (key.equalsIgnoreCase(PREF_KEY_SAVE_LOG)) {
            boolean saveLog = prefs.getBoolean(PREF_KEY_SAVE_LOG, false);
            Log.d(TAG, "Save to log: " + saveLog);
        }

        if (key.equalsIgnoreCase(PREF_AUDIO_SOURCE_VARIABLE_GAIN)) {
            Log.d(TAG, "Variable gain: " + prefs.getAll().get(PREF_AUDIO_SOURCE_VARIABLE_GAIN));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Initialize the service. This will be called when calling from the intent interface and when a client binds to the binder interface.
     */
    public void init() {
        Log.d(TAG, "Initializing service on thread: " + Thread.currentThread().getName());
        // Re-entrant: init() only runs from UNINITIALIZED. Every failure path returns to
        // UNINITIALIZED, so a later identify() or onNetworkConnected() retries the whole setup.
        if (mState == AcrServiceStates.UNINITIALIZED) {
            setState(AcrServiceStates.INITIALIZING);
            Log.d(TAG, "Clearing sdk list.");
            // Clearing the list stops a retry after a partial failure from adding a second SDK
            // instance.
            mSdkList.clear();

            try {
                // The order matters. initMusicSdk() hands mAudioSource, or its sample rate, to the
                // SDK, so the audio source must exist first. initAudioSource() throws
                // IllegalArgumentException when it cannot create one, which the generic catch
                // below handles.
                initAudioSource();
                initMusicSdk();
                initLogFile();
                setState(AcrServiceStates.NOT_RECORDING);
                Log.d(TAG, "Service initialized.");
            } catch (IOException e) {
                setState(AcrServiceStates.UNINITIALIZED);
                onError("Failed to initialize the service due to IOException.", e);
            } catch (InstantiationException e) {
                setState(AcrServiceStates.UNINITIALIZED);
                onError("Failed to initialize the service due to InstantiationException.", e);
            } catch (Exception e) {
                setState(AcrServiceStates.UNINITIALIZED);
                onError("Failed to initialize the service due to Exception.", e);
            }
        } else {
            Log.d(TAG, "Service already initialized.");
        }
    }

    /**
     * Start identification that a client has requested.
     */
    public void identify(byte[] fingerPrint) {
        Log.d(TAG, "Identifying fingerprint " + Arrays.toString(fingerPrint));
        init();

        if (mState == AcrServiceStates.NOT_RECORDING) {
            switchAudioSourceIfNeeded();
        }

        // Make sure we don't shut down the service while we wait for the result
        if (!mServiceClients.hasActiveClient() || mAcrSourceKey != null) {
            mServiceHandler.removeMessages(Messages.MSG_SERVICE_REGISTER_PASSIVE.ordinal());
            registerClient(mMessenger, ServiceClients.Priority.ACTIVE);
        } else {
            // With an active client already present, this only starts recording when stopped. An
            // FM radio source is left alone.
            if (mState != AcrServiceStates.RECORDING
                    && mAudioSource != null
                    && mAudioSource.getType() != AudioSourceFactory.Type.FM_RADIO) {
                // Client should be registered as active (besides for FM radio mode).
                mServiceHandler.removeMessages(Messages.MSG_STOP_SERVICE.ordinal());
                startAudioSource();
            }
        }

        // A null fingerprint asks the SDKs to use the current recording buffer, so it is only sent
        // while recording. If the service is not recording and there is no fingerprint, nothing is
        // identified.
        if (mState == AcrServiceStates.RECORDING || fingerPrint != null) {
            // If we are currently recording we just start the first identification with the current buffer. If the fingerprint is set we can start
            // the identification immediately
            if (mSdkList != null) {
                for (ISdk sdk : mSdkList) {
                    sdk.identify(fingerPrint);
                }
            }
        }

    }

    public void cancelIdentification() {
        Log.d(TAG, "Canceling identification");
        if (mState == AcrServiceStates.RECORDING) {
            for (ISdk sdk : mSdkList) {
                sdk.cancelIdentification();
            }
        }
    }

    /**
     * Register as a client to the services.
     */
    public void registerClient(Messenger messenger, ServiceClients.Priority prio) {
        Log.d(TAG, "Registering client");
        boolean inRegion = mServiceClients != null && mServiceHandler != null;

        if (inRegion) {
            // Checked before register(), so the initial state is sent only to a messenger
            // registering for the first time. Re-registering with another priority does not resend
            // it.
            boolean register = !mServiceClients.isRegistered(messenger);
            mServiceClients.register(messenger, prio);

            // We have a new client so we need to tell the client about the current state
            if (register) {
                notifyClientsOnRegister(messenger);
            }

            // While recording, an active client cancels any pending stop. A passive client does
            // not keep the source running and only schedules its stop.
            if (mState == AcrServiceStates.RECORDING) {
                if (mServiceClients.hasActiveClient()) {
                    Log.d(TAG, "Aborting stopping of audio source since there is active clients");
                    abortShutdownOfAudioSource();
                } else {
                    // The client is passive. Since we already are recording, we won't start recording for a new passive client
                    Log.d(TAG, "Scheduling a stop of the audio source since there are no more active services.");
                    scheduleStopAudioSource();
                }
            } else if (mState != AcrServiceStates.UNINITIALIZED) {
                // Only try to record if we have been initialized
                startRecording();
            }
        } else {
            Log.e(TAG, "mServiceClients or mServiceHandler was null. The client could not be registered");
        }
    }

    /**
     * Unregister a client.
     */
    public void unregisterClient(Messenger messenger) {
        Log.d(TAG, "Unregistering messenger");
        if (mServiceClients != null) {
            mServiceClients.unregister(messenger);
            if (mState == AcrServiceStates.RECORDING && !mServiceClients.hasActiveClient()) {
                Log.d(TAG, "calling scheduleStopAudioSource since there are no more active clients.");
                scheduleStopAudioSource();
            } else {
                Log.d(TAG, "Will not close the audio source since there are active clients.");
            }
        }
    }

    public void startAudioSource() {
        Log.d(TAG, "Starting audio source with state: " + mState);
        try {
            // In NOT_RECORDING or NO_MICROPHONE, a missing or unavailable source is reported as
            // "No microphone" and the state moves to NO_MICROPHONE.
            if ((mState == AcrServiceStates.NOT_RECORDING || mState == AcrServiceStates.NO_MICROPHONE)
                    && (mAudioSource == null || !mAudioSource.isAvailable())) {
                throw new Utils.MicrophoneException("No microphone");
            }

            if (mState != AcrServiceStates.RECORDING) {
                // Reset buffers
                if (mSdkList != null) {
                    for (ISdk sdk : mSdkList) {
                        sdk.releaseBuffer();
                    }
                }

                mAudioSource.start();
                setState(AcrServiceStates.RECORDING);
            }
        } catch (Utils.MicrophoneException e) {
            onError("No microphone", e);
            stopAudioSource(AcrServiceStates.NO_MICROPHONE);
        } catch (AudioSourceException e) {
            onError("No microphone", e);
            stopAudioSource(AcrServiceStates.NO_MICROPHONE);
        } catch (Exception e) {
            onError("GN Error when starting recording", e);
            stopAudioSource(AcrServiceStates.NOT_RECORDING);
        }
    }

    public void stopAudioSource(AcrServiceStates newState) {
        stopForeground(true);

        // Close the service if it is not used anymore.
        if (mServiceClients != null && !mServiceClients.hasActiveClient() && mServiceHandler != null) {
            Log.d(TAG, "Scheduling a stop of the service since there are no more active clients.");
            mServiceHandler.removeMessages(Messages.MSG_STOP_SERVICE.ordinal());
            mServiceHandler.sendEmptyMessageDelayed(Messages.MSG_STOP_SERVICE.ordinal(), WAIT_CLOSE_SERVICE);
        }

        try {
            Log.d(TAG, "Stopping audio source.");
            if (mAudioSource != null) {
                mAudioSource.stop();
            }

            Log.d(TAG, "Audio source stopped.");
            // The new state is applied only if stopping did not throw. On failure mState keeps its
            // previous value.
            setState(newState);
        } catch (Exception e) {
            onError("Error when stopping audio source", e);
        }
    }

    public void onError(String string, Exception e) {
        Log.e(TAG, "Got an error: " + string, e);
        // IOExceptions are reported as network errors, everything else as microphone errors
        if (e instanceof IOException) {
            mErrorStatus =
                    new SdkStatus(AcrStatus.GN_SDK_ERROR, AcrStatus.STATUS_TYPE_ERROR, "Error: " + e.getLocalizedMessage(),
                            ErrorValues.NoNetwork.ordinal());
        } else {
            mErrorStatus =
                    new SdkStatus(AcrStatus.GN_SDK_ERROR, AcrStatus.STATUS_TYPE_ERROR, "Error: " + e.getLocalizedMessage(),
                            ErrorValues.NoMicrophone.ordinal());
        }

        Intent intent = new Intent(ACTION_ERROR);
        intent.putExtra(ERROR_STATUS, string);

        sendBroadcast(intent);

        if (mServiceClients != null) {
            mServiceClients.sendMessage(Messages.MSG_STATUS.ordinal(), mErrorStatus);
        }
    }

    /**
     * Get which state the first running SDK is in.
     * @return The state of the first registered running sdk.
     */
    public States getFirstRunningSdkState() {
        // Returns UNINITIALIZED when the list is empty. Only the first non-null SDK is consulted.
        States state = States.UNINITIALIZED;
        if (mSdkList != null) {
            for (ISdk sdk : mSdkList) {
                if (sdk != null) {
                    state = sdk.getCurrentState();
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Notify a client on register
     */
    private void notifyClientsOnRegister(Messenger messenger) {
        Log.d(TAG, "Notifying clients on registering messenger");
        // A new client gets one InitialStateStatus per SDK. With no SDKs it gets the stored error,
        // if any, and otherwise nothing.
        if (mSdkList != null && mSdkList.size() > 0) {
            for (ISdk sdk : mSdkList) {
                Log.d(TAG, "Sending initial state: " + sdk.getCurrentState());
                InitialStateStatus stateStatus = new InitialStateStatus(sdk.getCurrentState());
                mServiceClients.sendMessage(messenger, Messages.MSG_STATUS.ordinal(), stateStatus);
            }
        } else {
            if (mErrorStatus != null) {
                // We previously had an error
                mServiceClients.sendMessage(messenger, Messages.MSG_STATUS.ordinal(), mErrorStatus);
            }
        }
    }

    /**
     * A client is telling that the audio source should be used again. We remove any messages telling us to close the audio source.
     */
    private void abortShutdownOfAudioSource() {
        Log.d(TAG, "Remove any scheduled STOP_AUDIO_SOURCE");
        mServiceHandler.removeMessages(Messages.MSG_STOP_AUDIO_SOURCE.ordinal());
    }

    /**
     * Try to start recording on the audio source. This method does not start recording if there is no active clients.
     */
    private void startRecording() {
        // Passive clients never start recording. Only an active client does.
        if (mServiceClients.hasActiveClient()) {
            Log.d(TAG, "Active clients exist so starting audio source.");
            mServiceHandler.removeMessages(Messages.MSG_STOP_SERVICE.ordinal());
            startAudioSource();
        }
    }

    private void initAudioSource() {
        Log.i(TAG, "Initializing audio source");
        String audioSourceName = mPrefs.getString(PREF_AUDIO_SOURCE, DEFAULT_ACR_AUDIO_SOURCE).replace(" ", ""); // Remove spaces
        int preferredSampleRate = mPrefs.getInt(PREF_AUDIO_SOURCE_SAMPLERATE, DEFAULT_SAMPLE_RATE);
        AudioSourceFactory factory = new AudioSourceFactory(getApplicationContext(), mAudioSourceListeners, preferredSampleRate);

        // A source is only created when the preference names the default source, with spaces
        // removed and case ignored. Any other name, with no existing source, ends in the exception
        // below. An existing source is kept across init retries.
        if (audioSourceName.equalsIgnoreCase(DEFAULT_ACR_AUDIO_SOURCE) && mAudioSource == null) {
            // A playing FM radio takes precedence over ACR_SOURCE_KEY.
            if (!isRadioPlaying()) {
                if (mAcrSourceKey == null) {
                    Log.d(TAG, "Creating mic audio source");
                    mAudioSource = factory.create(AudioSourceFactory.Type.GN_MIC);
                    Log.i(TAG, DEFAULT_ACR_AUDIO_SOURCE + " audio source initialized.");
                } else {
                    Log.d(TAG, "Creating bluetooth audio source.");
                    String address = mPrefs.getString(PREF_KEY_BLUETOOTH_ADDRESS, null);
                    // address is null if the Bluetooth address preference was never stored.
                    mAudioSource = factory.create(mAcrSourceKey, address);
                    Log.i(TAG, mAcrSourceKey + " audio source initialized.");
                }
            } else {
                Log.d(TAG, "Creating radio audio source.");
                mAudioSource = factory.create(AudioSourceFactory.Type.FM_RADIO);
                Log.i(TAG, "FM Radio audio source initialized.");
            }
        }
        if (mAudioSource == null) {
            throw new IllegalArgumentException("Could not initialize the audio source");
        }
    }

    private void switchAudioSourceIfNeeded() {
        boolean shouldSwitch = false;
        if (mAudioSource != null) {
            // If any of the audio sources are Radio, we need to be sure that we are actually listening to Radio
            shouldSwitch = (isRadioPlaying() != (mAudioSource.getType() == AudioSourceFactory.Type.FM_RADIO));
            if (!shouldSwitch) {
                Log.d(TAG, "Should not switch audio source.");
                // This checks if we need to switch when we are not listening to Radio (e.g. the user inserted External mic/bluetooth mic at runtime)
                AudioSourceFactory.Type preferredAudioSource;
                if (TextUtils.isEmpty(mAcrSourceKey)) {
                    preferredAudioSource = AudioSourceFactory.Type.GN_MIC;
                } else {
                    // valueOf throws if the key is not a valid Type name
                    preferredAudioSource = AudioSourceFactory.Type.valueOf(mAcrSourceKey);
                }

                if (preferredAudioSource != null && preferredAudioSource != mAudioSource.getType()) {
                    shouldSwitch = true;
                }
            }
        }

        Log.d(TAG, shouldSwitch ? "Should switch audio source" : "Should not switch audio source");
        if (shouldSwitch) {
            Log.d(TAG, "Switching audio source");
            changeAudioSource();
        }
    }

    /**
     * Tears the old source down before building a new one. mAudioSource must be null for
     * initAudioSource() to create anything.
     */
    private void changeAudioSource() {
        if (mAudioSource != null) {
            mAudioSource.stop();
            mAudioSource.release();
        }
        // Without NOT_RECORDING, startAudioSource() would see RECORDING and skip starting the new
        // source.
        setState(AcrServiceStates.NOT_RECORDING);

        if (mSdkList != null) {
            for (ISdk sdk : mSdkList) {
                sdk.releaseBuffer();
            }
        }
        // reset the audio source, so it will use the new source
        mAudioSource = null;
        // Exceptions from initAudioSource() are not caught here and propagate to the caller.
        initAudioSource();
        startAudioSource();
    }

    /**
     * A NullPointerException from the radio manager counts as "not playing".
     */
    private boolean isRadioPlaying() {
        boolean isPlaying = false;
        UtilRadioManager radioManager = UtilRadioManager.getInstance();
        if (radioManager != null) {
            try {
                isPlaying = radioManager.isRadioPlaying();
            } catch (NullPointerException e) {
                // do nothing
            }
        }
        return isPlaying;
    }

    /**
     * Setup MusicID SDK with the correct parameters.
     * @throws InstantiationException If the sdk could not be instantiated.
     * @throws IOException If the sdk could not access source files.
     */
    private void initMusicSdk() throws IOException, InstantiationException {
        // An unknown SDK name adds no SDK. Initialisation still succeeds, leaving an empty list.
        boolean enableMusic = mPrefs.getBoolean(PREF_KEY_RECOGNITION_MUSIC_ENABLED, true);
        if (enableMusic) {
            String musicSdk = mPrefs.getString(PREF_KEY_RECOGNITION_MUSIC_SDK, DEFAULT_MUSIC_SDK_NAME);
            Log.i(TAG, "Initializing " + musicSdk + " music sdk");
            if (musicSdk.equalsIgnoreCase(MUSIC_SDK_ENTOURAGE)) {
                Log.d(TAG, "Creating an sdk");
                // This SDK receives the audio source itself, while MobileSdk only receives its
                // sample rate.
                MusicRecognitionEntourageSdk sdk = new MusicRecognitionEntourageSdk(mAudioSource, mServiceHandler, mServiceClients);

                sdk.init(this);
                // The mode is read once here. Later changes reach the SDKs through
                // onSharedPreferenceChanged().
                sdk.setMode(mPrefs.getInt(PREF_KEY_ACCURACY, 0));
                mSdkList.add(sdk);
                Log.d(TAG, "Sdk created and added to the sdk list. The sdk list is of size: " + mSdkList.size());
                // The contains check avoids a duplicate listener when init() is retried.
                if (!mAudioSourceListeners.contains(sdk)) {
                    mAudioSourceListeners.add(sdk);
                }
                // Registered PASSIVE so the SDK receives status messages without counting as an
                // active client.
                mServiceClients.register(sdk.getMessenger(), ServiceClients.Priority.PASSIVE);

            } else {
                if (musicSdk.equalsIgnoreCase(MUSIC_SDK_MOBILE_SDK)) {
                    MusicRecognitionMobileClient mobileClientSdk =
                            new MusicRecognitionMobileClient(mServiceHandler, mServiceClients, mAudioSource.getSampleRate());
                    mobileClientSdk.init(this);
                    mobileClientSdk.setMode(mPrefs.getInt(PREF_KEY_ACCURACY, 0));
                    mSdkList.add(mobileClientSdk);
                    if (!mAudioSourceListeners.contains(mobileClientSdk)) {
                        mAudioSourceListeners.add(mobileClientSdk);
                    }
                    mServiceClients.register(mobileClientSdk.getMessenger(), ServiceClients.Priority.PASSIVE);
                }
            }

        }
    }

    private void initLogFile() {
        if (mPrefs.getBoolean(PREF_KEY_SAVE_LOG, false)) {
            UtilStatusLogger saveToLog = new UtilStatusLogger(this);
            // The logger receives status messages as a passive client and audio callbacks as a
            // listener.
            mServiceClients.register(saveToLog.getMessenger(), ServiceClients.Priority.PASSIVE);
            if (!mAudioSourceListeners.contains(saveToLog)) {
                mAudioSourceListeners.add(saveToLog);
            }
        }
    }

    private void scheduleStopAudioSource() {
        Log.d(TAG, "Scheduling stop of audio sources");
        if (mServiceHandler != null) {
            mServiceHandler.removeMessages(Messages.MSG_STOP_SERVICE.ordinal());
            // Any pending service stop is cancelled in favour of stopping the audio source after
            // WAIT_CLOSE_SERVICE. Earlier MSG_STOP_AUDIO_SOURCE messages are not removed.
            mServiceHandler.sendEmptyMessageDelayed(Messages.MSG_STOP_AUDIO_SOURCE.ordinal(), WAIT_CLOSE_SERVICE);
        }
    }

    public void setState(AcrServiceStates state) {
        Log.d(TAG, "Setting state: " + state);
        mState = state;
    }

    @Override
    public void onNetworkConnected() {
        Log.d(TAG, "Got network. Will now try to initialize service.");
        // Retries initialisation after a failed start. It does nothing unless the state is
        // UNINITIALIZED.
        init();
    }

    @Override
    public void onNetworkDisconnected() {
        // We don't need to stop the service since it could be restarted when we get network anyway.
        Log.d(TAG, "Lost network in the service. Nothing to do about it.");
    }
}
