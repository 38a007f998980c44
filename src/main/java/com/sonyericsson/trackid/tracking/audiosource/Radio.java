package com.sonyericsson.trackid.tracking.audiosource;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.broadcom.fm.fmreceiver.FmProxy;
import com.broadcom.fm.fmreceiver.IFmProxyCallback;
import com.broadcom.fm.fmreceiver.IFmReceiverEventHandler;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Handles radio use.
 */
public enum Radio {
    /* singleton design pattern */
    INSTANCE;

    /**
     * Set only once FmProxy delivers a proxy. While it is null, radio state is found through
     * reflection instead.
     */
    private FmProxy mFmProxy = null;
    /**
     * Updated by status events. Only consulted while mFmProxy is set.
     */
    private boolean mRadioPlaying = false;

    /**
     * Call method to initialize the singleton.
     */
    public static void initialize() {
        // Must run before isPlaying() can use the Broadcom path. On non-Sony devices, or when
        // getProxy throws, it does nothing.
        INSTANCE.setupBroadComFmProxyListener();
    }

    /**
     * Method to retrieve if the radio currently is playing.
     *
     * @return True if the radio is playing or false if not.
     */
    public static boolean isPlaying() {
        // Any failure in detection counts as not playing, so recording falls back to the mic.
        try {
            return INSTANCE.isRadioPlaying();
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean isRadioPlaying() {
        boolean returnValue;
        if (mFmProxy != null) {
            Log.d("Using the Broadcom API");
            // The Broadcom API has a listener to get the updates from Status events
            returnValue = mRadioPlaying || mFmProxy.getRadioIsOn();
        } else {
            // ST-Ericsson reflection is tried first. Anything it throws leads to the AudioManager
            // hooks.
            try {
                returnValue = isStEricssonRadioPlaying();
            } catch (Throwable t) {
                Log.d("isStEricssonRadioPlaying exception " + t);
                // no com.stericsson.hardware.fm.FmReceiver present, use JDM audiomanager API
                returnValue = isJDMRadioPlaying();
            }
        }

        Log.d("radio is playing " + returnValue);
        return returnValue;
    }

    private boolean isStEricssonRadioPlaying() throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        boolean isStEricssonRadioPlaying = false;
        // The started-state value is read from the vendor class at runtime rather than hard-coded.
        // A missing class throws and triggers the fallback.
        int radioStartedConstantValue =
                Class.forName("com.stericsson.hardware.fm.FmReceiver").getField("STATE_STARTED")
                        .getInt(null);
        // If the service is absent, the result is false.
        Object fmObject = AppContext.get().getSystemService("fm_receiver");
        if (fmObject != null) {
            Method getStateMethod = fmObject.getClass().getMethod("getState");
            if (getStateMethod != null) {
                getStateMethod.setAccessible(true);
                // The cast throws when getState returns null or a non-Integer, and the caller then
                // falls back.
                int currentState = (Integer) getStateMethod.invoke(fmObject);
                if (currentState == radioStartedConstantValue) {
                    isStEricssonRadioPlaying = true;
                }
            }
        }
        return isStEricssonRadioPlaying;
    }

    /**
     * Check through the JDM AudioManager hooks if the radio is playing on the device.
     *
     * @return True if the radio is playing false if not.
     */
    private boolean isJDMRadioPlaying() {
        boolean returnValue = false;
        AudioManager audioManager = (AudioManager) AppContext.get().getSystemService(
                Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                Log.d("Trying to use the generic JDM reflection");
                // Two method spellings are tried, the second only if the first lookup or call
                // throws. A null result throws on unboxing and also moves on to the second.
                Method m = audioManager.getClass().getMethod("isFMActive");
                if (m != null) {
                    returnValue = (Boolean) m.invoke(audioManager);
                }
            } catch (Throwable t) {
                Log.d("Trying to use the Pelican (Yukon) JDM reflection");
                try {
                    Method m = audioManager.getClass().getMethod("isFmActive");
                    if (m != null) {
                        returnValue = (Boolean) m.invoke(audioManager);
                    }
                } catch (Throwable throwable) {
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * Sets up a listener on the Broadcom FmProxy to get the status updates from the
     * Broadcom radio chip.
     */
    private void setupBroadComFmProxyListener() {
        // The proxy is requested only on Sony devices. Any error is swallowed and mFmProxy stays
        // null.
        if (isSonyDevice()) {
            try {
                FmProxy.getProxy(AppContext.get(), new IFmProxyCallback() {
                    @Override
                    public void onProxyAvailable(Object proxyObject) {
                        // The handler is registered before the initial state is read, so changes
                        // after that read still arrive as events.
                        mFmProxy = (FmProxy) proxyObject;
                        mFmProxy.registerEventHandler(iFmReceiverEventHandler);
                        mRadioPlaying = mFmProxy.getRadioIsOn();
                    }
                });
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Status callback to know when the radio is playing or stopped.
     */
    private IFmReceiverEventHandler iFmReceiverEventHandler = new IFmReceiverEventHandler() {
        @Override
        public void onStatusEvent(int frequency, int rssi, int pi,
                                  boolean radioIsOn, int rdsProgType, String rdsProgServ,
                                  String rdsRadioText, String rdsProgTypeNam, boolean isStereo) {

            // Only the on/off flag is kept. All other events are ignored.
            mRadioPlaying = radioIsOn;
        }

        @Override
        public void onWorldRegionEvent(int worldRegion) {
        }

        @Override
        public void onVolumeEvent(int volumeInDb, int volumeLevel) {
        }

        @Override
        public void onSeekCompleteEvent(int seekFreq, int status, int rssi,
                                        boolean isStereoStatus) {
        }

        @Override
        public void onRdsModeEvent(int rdsMode, int rdsStatus) {
        }

        @Override
        public void onRdsDataEvent(int rdsEvent, int status, String data) {
        }

        @Override
        public void onLiveAudioQualityEvent(int cqi, int multipath) {
        }

        @Override
        public void onEstimateNoiseFloorLevelEvent(int noiseFloorLevel) {
        }

        @Override
        public void onAudioPathEvent(int enables) {
        }

        @Override
        public void onAudioModeEvent(int mono) {
        }
    };

    /**
     * Returns true if the device is from sony.
     *
     * @return True if the device is from sony.
     */
    private boolean isSonyDevice() {
        // An English locale keeps the lowercase match independent of the device locale, for
        // example Turkish dotless i.
        return Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("sony");
    }
}
