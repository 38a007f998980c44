package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.debug.BuildInfoFragment;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;
import com.sonyericsson.trackid.util.ResultHelper;
import com.velnenor.acr.sdk.InitialStateStatus;
import com.velnenor.acr.sdk.SdkResult;
import com.velnenor.acr.sdk.StateChangeStatus;
import com.velnenor.acr.sdk.States;
import com.velnenor.acr.sdk.api.AcrServiceClient;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.ErrorValues;
import com.velnenor.acr.sdk.api.IAcrResult;
import com.velnenor.acr.sdk.api.IResultListener;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

/**
 * Activity base class including ACR result handling and status and state
 * handling from ACR. It's up to the extending class to properly call onResume
 * and onDestroy.
 */
public abstract class AcrServiceActivity extends Activity implements IResultListener {

    private static final String TAG = AcrServiceActivity.class.getSimpleName();

    // Private vibration time in ms.
    private static final int VIBRATOR_TIME = 500;

    private AcrServiceClient mAcrService;

    private Vibrator mVibrator;

    /**
     * Set when an identification starts and cleared on cancel, on any result and on any tracking
     * error. While it is set, the result listener stays registered even when the app is not
     * visible.
     */
    private boolean mIsTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here. Every other method checks for null, so calls made before onCreate do
        // nothing.
        mAcrService = new AcrServiceClient(this);
        mIsTracking = false;
        setBuildInfo();
    }

    private void setBuildInfo() {
        // Build info is only filled in debug builds once the Ixdavan SDK is initialized.
        // Otherwise the fragment's fields are left as they were.
        if (Config.debug && IxdavanSdkInitializer.isIxdaVanInitialized()) {
            BuildInfoFragment.sEntourageVersion = IxdavanSdkInitializer.getVersion();
            BuildInfoFragment.sProductVersion = IxdavanSdkInitializer.getProductVersion();
        }
    }

    /**
     * Call this in onResume of inheriting class.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAcrService != null) {
            // Registering on every resume restores a listener that unregisterIfNotVisible may have
            // dropped while the app was in the background.
            mAcrService.registerResultListener(this);
        }
    }

    /**
     * Call this in onDestroy of inheriting class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAcrService != null) {
            mAcrService.unregisterResultListener();
        }
    }

    /**
     * Starts identification of a fingerprint.
     *
     * @param fingerprint fingerprint byte array to start identification of.
     */
    public void identify(byte[] fingerprint) {
        if (mAcrService != null) {
            // Set before identify so that unregisterIfNotVisible keeps the listener while a result
            // is pending, even in the background.
            mIsTracking = true;
            // The listener may have been dropped earlier, so it is registered again before
            // identifying.
            if (!mAcrService.isBound()) {
                mAcrService.registerResultListener(this);
            }
            mAcrService.identify(fingerprint);
        }
    }

    /**
     * Cancel DX and identification.
     */
    protected void cancelIdentification() {
        if (mAcrService != null) {
            mIsTracking = false;
            mAcrService.cancelIdentification();
        }
    }

    /**
     * Gets Current ACR State.
     *
     * @return The Current {@link States} State.
     */
    protected States getCurrentAcrState() {
        // With no client, the state is reported as UNINITIALIZED.
        States state = States.UNINITIALIZED;
        if (mAcrService != null) {
            state = mAcrService.getCurrentAcrState();
        }
        return state;
    }

    /**
     * Checks if an identification is in progress.
     * @return true is tracking is in progress, else false.
     */
    protected boolean isCurrentlyTracking() {
        return mIsTracking;
    }

    /**
     * Unregisters the result listener when the application isn't visible
     * and no identification is in progress.
     */
    private void unregisterIfNotVisible() {
        // Both conditions are needed, because a hidden activity with a pending identification must
        // keep listening for its result.
        if (!AppLifecycleWatcher.isForeground() && !isCurrentlyTracking()) {
            if (mAcrService != null) {
                mAcrService.unregisterResultListener();
            }
        }
    }

    /**
     * The service reports its SDKs' results as TrackingResults; they are handled as ACR results.
     */
    @Override
    public void onResult(TrackingResult result) {
        onResult(result != null ? SdkResult.fromTrackingResult(result) : (IAcrResult) null);
    }

    public void onResult(IAcrResult result) {
        // Any result ends tracking, even a null one, so the listener may be released below.
        mIsTracking = false;
        if (result != null) {
            Log.d(TAG, "isMatch = " + result.isMatch() +
                    ", title = " + result.getTitle());
            // Stopped is signalled before the match or no-match handling, so subclasses can end
            // their tracking UI first.
            onAcrTrackingStopped();
            if (result.isMatch()) {
                vibrate();
                UserActivityData userActivity = ResultHelper.getUserActivity(result);
                onAcrMatch(userActivity);
            } else {
                handleRecognitionError(result);
            }
        }
        unregisterIfNotVisible();
    }

    protected void handleRecognitionError(IAcrResult result) {
        // Only a network error that still carries a fingerprint is reported as no-network, which
        // passes those bytes to the subclass. Everything else, including a null result, counts as
        // no match.
        if (result != null && result.isNetworkError() && result.getFingerprint() != null) {
            byte[] fp = result.getFingerprint();
            onAcrNoNetwork(fp);
        } else {
            onAcrNoMatch();
        }
    }

    private void vibrate() {
        // The vibrator is looked up lazily from the application context and cached. If the lookup
        // returns null, vibration is skipped.
        if (mVibrator == null) {
            mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            mVibrator.vibrate(VIBRATOR_TIME);
        }
    }

    @Override
    public void onStatus(AcrStatus status) {
        switch (status.getStatusCode()) {
                // ACR state changes.
                case AcrStatus.RECOGNITION_STATE_CHANGE: {
                    // A status whose payload type does not match its code is ignored.
                    if (status instanceof StateChangeStatus) {
                        StateChangeStatus stateStatus = (StateChangeStatus) status;
                        trackingStateChanged(stateStatus.getState());
                    }
                    break;
                }
                // Initial state for ACR.
                case AcrStatus.RECOGNITION_INITIAL_STATE: {
                    if (status instanceof InitialStateStatus) {
                        InitialStateStatus stateStatus = (InitialStateStatus) status;
                        trackingStateChanged(stateStatus.getState());
                    }
                    break;
                }
                // The microphone volume is too low to do DX.
                case AcrStatus.SILENCE: {
                    onAcrVolumeTooLow();
                    break;
                }
                // Microphone volume changed.
                case AcrStatus.VOLUME: {
                    onAcrTrackingVolumeChanged((float) status.getValue());
                    break;
                }
                // Error messages from ACR, e.g. no network.
                case AcrStatus.GN_SDK_ERROR: {
                    onTrackingError(status);
                    break;
                }
            default:
                // ignore other values
                break;
        }
        // Runs after every status, so the listener is released once the app is hidden and nothing
        // is being tracked.
        unregisterIfNotVisible();
    }

    private void onTrackingError(AcrStatus status) {
        mIsTracking = false;
        // Any error value other than NoMicrophone or NoNetwork is still shown to the user as
        // microphone busy.
        ErrorValues errorValue = ErrorValues.fromInteger((int) status.getValue());
        if (errorValue == ErrorValues.NoMicrophone) {
            onAcrMicrophoneBusy();
        } else if (errorValue == ErrorValues.NoNetwork){
            onAcrNoNetworkError();
        } else {
            Log.i(TAG, "Popping a microphone busy message that actually is something else: " + status);
            onAcrMicrophoneBusy();
        }
        Log.d(TAG, "Error received : " + status.getMessage());
        unregisterIfNotVisible();
    }

    private void onAcrNoNetworkError() {
        // Nothing is shown while the activity is finishing or being recreated. Before the app is
        // initialized the error is only logged; afterwards it is shown as a no-match.
        if (!isFinishing() && !isChangingConfigurations()) {
            ApplicationInitializer ai = ApplicationInitializer.getInstance();
            if (ai.isAppInitiated()) {
                onAcrNoMatch();
            } else {
                Log.i(TAG, "App not initialized yet.");
            }
        }
    }

    private void trackingStateChanged(States state) {
        // FINGERPRINTING or TRIGGERED means tracking started and RECORDING means it stopped. Other
        // states are ignored, and null is only logged.
        if (state == null) {
            Log.e(TAG, "error");
        } else if (state == States.FINGERPRINTING || state == States.TRIGGERED) {
            onAcrTrackingStarted();
        } else if (state == States.RECORDING) {
            onAcrTrackingStopped();
        }
    }

    /**
     * These hooks are empty by default; subclasses override the ones they need.
     */
    protected void onAcrMatch(UserActivityData userActivityData) {
    }

    protected void onAcrNoMatch() {
    }

    protected void onAcrTrackingStarted() {
    }

    protected void onAcrTrackingStopped() {
    }

    protected void onAcrMicrophoneBusy() {
    }

    protected void onAcrVolumeTooLow() {
    }

    protected void onAcrTrackingVolumeChanged(float volume) {
    }

    protected void onAcrNoNetwork(byte[] fp) {
    }

}
