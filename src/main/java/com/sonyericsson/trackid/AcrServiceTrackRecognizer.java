package com.sonyericsson.trackid;

import android.content.Context;

import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.debug.BuildInfoFragment;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;
import com.velnenor.acr.sdk.InitialStateStatus;
import com.velnenor.acr.sdk.StateChangeStatus;
import com.velnenor.acr.sdk.States;
import com.velnenor.acr.sdk.api.AcrServiceClient;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.ErrorValues;
import com.velnenor.acr.sdk.api.IResultListener;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.Log;

/**
 * Wraps ACR Service functionality in a singleton.
 */
public class AcrServiceTrackRecognizer implements IResultListener {

    private static final String TAG = AcrServiceTrackRecognizer.class.getSimpleName();

    private Listener mListener;
    private boolean mIsTracking;
    private AcrServiceClient mAcrService;
    /* When tracking for the live key, the result listener stays registered while the app is in the background */
    private boolean mLiveKeyTracking;
    private boolean mExcludedActivityIsActive;

    public interface Listener {
        /**
         * Tracking has started. This is also a good opportunity to animate in a listening progress view.
         */
        void onAcrTrackingStarted();

        /**
         * Tracking has stopped.
         */
        void onAcrTrackingStopped();

        /**
         * ACR service passes a volume indication.
         * @param value The reported volume value.
         */
        void onAcrTrackingVolumeChanged(float value);

        /**
         * Volume is too low. No audio could be recorded.
         */
        void onAcrVolumeTooLow();

        /**
         * The microphone is busy.
         */
        void onAcrMicrophoneBusy();

        /**
         * A match was found, result is passed in the parameter.
         *
         * @param result The result object from ACR service.
         */
        void onAcrMatch(TrackingResult result);

        /**
         * No match was found in the sample recorded, or the identification failed because of
         * a network problem.
         */
        void onAcrNoMatch();
    }

    private static class SingletonHolder {

        private static final AcrServiceTrackRecognizer INSTANCE =
                new AcrServiceTrackRecognizer();
    }

    public static AcrServiceTrackRecognizer getInstance() {
        return AcrServiceTrackRecognizer.SingletonHolder.INSTANCE;
    }

    /**
     * Use {@link #getInstance()} for getting the instance.
     */
    private AcrServiceTrackRecognizer() {
    }

    /**
     * Sets the listener and starts the ACR service if it is not started yet.
     * Only the last listener set is notified.
     * @param listener The listener for this tracking session.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        startAcrService();
    }

    /**
     * Removes a listener, but only if its the last one set.
     * @param listener The listener to remove.
     */
    public void removeListener(Listener listener) {
        if (listener == mListener) {
            mListener = null;
        }
    }

    public void setExcludedActivityActive(boolean excludedActivityIsActive) {
        mExcludedActivityIsActive = excludedActivityIsActive;
        updateResultListener();
    }

    public void identify() {
        if (mAcrService != null) {
            mIsTracking = true;
            mAcrService.identify();
        }
    }

    public void cancelIdentification() {
        if (mAcrService != null) {
            setTrackingHasFinished();
            mAcrService.cancelIdentification();
        }
    }

    /**
     * Remember that Android fragments and activities may not be in memory, hence when the app gets restarted
     * it makes sense to check if a track ID session is on going.
     * @param listener Listener to check for.
     * @return true if tracking is ongoing and the listener is null or the current listener of this object.
     */
    public boolean isCurrentlyTracking(Listener listener) {
        if (listener == null || mListener == listener) {
            return mIsTracking;
        }
        return false;
    }

    /**
     * Indicate that the tracking was started for the live key, which keeps the result listener
     * registered while the app is not in the foreground.
     */
    public void setIsLiveKeyTracking(boolean liveKeyTracking) {
        mLiveKeyTracking = liveKeyTracking;
    }

    private void startAcrService() {
        if (!isAcrServiceStarted()) {
            Context context = TrackIdApplication.getAppContext();
            mAcrService = new AcrServiceClient(context);
            setupApplicationForegroundListener();
            setBuildInfo();
            mAcrService.registerResultListener(this);
        }
    }

    private boolean isAcrServiceStarted() {
        return mAcrService != null;
    }

    private void unregisterIfNotVisible() {
        if (!mLiveKeyTracking && !AppLifecycleWatcher.isForeground()) {
            if (mAcrService != null) {
                cancelIdentification();
                mAcrService.unregisterResultListener();
            }
        }
    }

    @Override
    public void onResult(TrackingResult result) {
        setTrackingHasFinished();
        if (mListener != null) {
            if (result != null) {
                Log.d(TAG, "isMatch = " + result.isMatch() + ", title = " + result.getTitle());
                mListener.onAcrTrackingStopped();
                if (result.isMatch()) {
                    mListener.onAcrMatch(result);
                } else if (!result.isNetworkError()) {
                    mListener.onAcrNoMatch();
                }
            }
            unregisterIfNotVisible();
        }
    }

    @Override
    public void onStatus(AcrStatus status) {
        switch (status.getStatusCode()) {
            case AcrStatus.SILENCE: // not enough volume
                if (mListener != null) {
                    mListener.onAcrVolumeTooLow();
                }
                break;
            case AcrStatus.VOLUME: // volume
                if (mListener != null) {
                    mListener.onAcrTrackingVolumeChanged((float) status.getValue());
                }
                break;
            case AcrStatus.RECOGNITION_STATE_CHANGE: // state changed
                if (status instanceof StateChangeStatus) {
                    StateChangeStatus stateChangeStatus = (StateChangeStatus) status;
                    trackingStateChanged(stateChangeStatus.getState());
                }
                break;
            case AcrStatus.GN_SDK_ERROR: // error
                setTrackingHasFinished();
                trackingError(status);
                break;
            case AcrStatus.RECOGNITION_INITIAL_STATE: // initial state
                if (status instanceof InitialStateStatus) {
                    InitialStateStatus initialStateStatus = (InitialStateStatus) status;
                    trackingStateChanged(initialStateStatus.getState());
                }
                break;
        }
        unregisterIfNotVisible();
    }

    private void setTrackingHasFinished() {
        mIsTracking = false;
        setIsLiveKeyTracking(false);
    }

    private void trackingError(AcrStatus status) {
        if (mListener != null) {
            ErrorValues errorValue = ErrorValues.fromInteger((int) status.getValue());
            if (errorValue == ErrorValues.NoMicrophone) {
                mListener.onAcrMicrophoneBusy();
            } else if (errorValue == ErrorValues.NoNetwork) {
                mListener.onAcrNoMatch();
            } else {
                Log.i(TAG, "Popping a microphone busy message that actually is something else: " + status);
                mListener.onAcrMicrophoneBusy();
            }

            Log.d(TAG, "Error received : " + status.getMessage());
            unregisterIfNotVisible();
        }
    }

    private void trackingStateChanged(States state) {
        if (mListener != null) {
            if (state == null) {
                Log.e(TAG, "error");
            } else if (state == States.FINGERPRINTING || state == States.TRIGGERED) {
                mListener.onAcrTrackingStarted();
            } else if (state == States.RECORDING) {
                mListener.onAcrTrackingStopped();
            }
        }
    }

    private void setupApplicationForegroundListener() {
        //register to be notified when the applications goes to/from foreground
        AppLifecycleWatcher.getInstance().registerForegroundListener(
                new AppLifecycleWatcher.ForegroundChangeListener() {

                    @Override
                    public void onApplicationForegroundChanged(boolean isForeground) {
                        updateResultListener();
                    }
                });
    }

    private void updateResultListener() {
        AppLifecycleWatcher.getInstance();
        if (AppLifecycleWatcher.isForeground() && !mExcludedActivityIsActive) {
            mAcrService.registerResultListener(this);
        } else {
            unregisterIfNotVisible();
        }
    }

    private void setBuildInfo() {
        if (Config.debug && IxdavanSdkInitializer.isIxdaVanInitialized()) {
            BuildInfoFragment.sEntourageVersion = IxdavanSdkInitializer.getVersion();
            BuildInfoFragment.sProductVersion = IxdavanSdkInitializer.getProductVersion();
        }
    }
}
