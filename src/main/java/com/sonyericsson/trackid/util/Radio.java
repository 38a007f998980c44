/*
 * Reports whether the device's FM radio is on by trying several vendor mechanisms in turn. On Sony
 * devices, initialize asks the Broadcom FmProxy for a proxy asynchronously; when it arrives, the
 * singleton registers itself as the event handler and caches radioIsOn, which later status events
 * keep updated. With no proxy, the "fm_receiver" system service is queried by reflection, and if
 * that throws, boolean methods on AudioManager are tried. initialize must run before isPlaying,
 * because the fallbacks read the stored context; without it isPlaying just reports false.
 */
package com.sonyericsson.trackid.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.broadcom.fm.fmreceiver.FmProxy;
import com.broadcom.fm.fmreceiver.IFmProxyCallback;
import com.broadcom.fm.fmreceiver.IFmReceiverEventHandler;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Class used to check if the Radio is currently on.
 */
public enum Radio implements IFmReceiverEventHandler {

    /**
     * The single constant gives one shared instance, which also serves as the handler registered
     * with the Broadcom proxy.
     */
    INSTANCE;

    private static final String STERICSSON_FMRADIO_API_CLASS_NAME =
            "com.stericsson.hardware.fm.FmReceiver";
    private static final String STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME = "STATE_STARTED";
    private static final String FMRADIO_SERVICE_NAME = "fm_receiver";
    private static final String FMRADIO_SERVICE_METHOD_GETSTATE = "getState";
    private static final String JDM_SERVICE_METHOD_GET_STATE = "isFMActive";
    private static final String JDM_SERVICE_METHOD_GET_STATE_PELICAN = "isFmActive";
    private static final String SONY_MANUFACTURER_NAME = "sony";
    private static final String TAG = Radio.class.getSimpleName();

    private Context context;
    /**
     * Stays null until the proxy callback fires; isRadioPlaying uses it to choose between the
     * Broadcom path and the reflection paths.
     */
    private FmProxy fmProxy = null;
    /**
     * Written by the proxy callback and by onStatusEvent, and read by isRadioPlaying as a cached
     * state.
     */
    private boolean radioPlaying = false;

    /**
     * Initializes the Radio detection by getting the current state.
     * @param context the context
     */
    public static void initialize(Context context) {
        INSTANCE.init(context);
    }

    /**
     * Checks if the Radio is playing or not.
     * @return true if the Radio is playing, false otherwise.
     */
    public static boolean isPlaying() {
        // Any Throwable during detection, such as a missing context or unexpected return types,
        // leaves this false.
        boolean isPlaying = false;
        try {
            isPlaying = INSTANCE.isRadioPlaying();
        } catch (Throwable e) {
        }
        return isPlaying;
    }

    private void init(Context context) {
        this.context = context;
        // Only manufacturer strings containing "sony" (case-insensitive, English locale) try the
        // Broadcom proxy; all other devices use reflection only.
        if (Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(SONY_MANUFACTURER_NAME)) {
            try {
                // The proxy arrives through a callback, so right after init fmProxy may still be
                // null and isRadioPlaying then takes the reflection path.
                FmProxy.getProxy(context, new IFmProxyCallback() {
                    @Override
                    public void onProxyAvailable(Object proxyObject) {
                        fmProxy = (FmProxy) proxyObject;
                        fmProxy.registerEventHandler(Radio.this);
                        radioPlaying = fmProxy.getRadioIsOn();
                    }
                });
            } catch (Throwable e) {
            }
        }
    }

    private boolean isRadioPlaying() {
        boolean returnValue;
        if (fmProxy != null) {
            Log.d(TAG, "Using the Broadcom API");
            // Reports on if either the cached flag or a live query says on; for example, a cached
            // true stays true even if getRadioIsOn returns false.
            if (radioPlaying || fmProxy.getRadioIsOn()) {
                returnValue = true;
            } else {
                returnValue = false;
            }
        } else {
            try {
                returnValue = isStEricssonRadioPlaying();
            } catch (Throwable t) {
                Log.d(TAG, "isStEricssonRadioPlaying exception " + t);
                // Any failure of the reflective service check, including a ClassNotFoundException
                // when the class is absent, falls back to the AudioManager check.
                returnValue = isJDMRadioPlaying();
            }
        }
        Log.d(TAG, "radio is playing " + returnValue);
        return returnValue;
    }

    private boolean isStEricssonRadioPlaying() throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        boolean radioPlaying = false;
        // The started-state value is read from a public static field on the class found by name,
        // rather than fixed in code.
        int radioStartedConstantValue = Class.forName(STERICSSON_FMRADIO_API_CLASS_NAME)
                .getField(STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME).getInt(null);
        Object fmObject = context.getSystemService(FMRADIO_SERVICE_NAME);
        // A null service gives false without trying the AudioManager fallback.
        if (fmObject != null) {
            Method getStateMethod = fmObject.getClass().getMethod(FMRADIO_SERVICE_METHOD_GETSTATE);
            if (getStateMethod != null) {
                getStateMethod.setAccessible(true);
                // getState must return an Integer here; any other type throws ClassCastException,
                // which the caller catches before falling back.
                int currentState = (Integer) getStateMethod.invoke(fmObject);
                if (currentState == radioStartedConstantValue) {
                    radioPlaying = true;
                }
            }
        }
        return radioPlaying;
    }

    private boolean isJDMRadioPlaying() {
        boolean returnValue = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                Log.d(TAG, "Trying to use the generic JDM reflection");
                // The two method names differ only in capitalisation; the second is tried only if
                // the first lookup or call throws.
                Method m = audioManager.getClass().getMethod(JDM_SERVICE_METHOD_GET_STATE);
                if (m != null) {
                    returnValue = (Boolean) m.invoke(audioManager);
                }
            } catch (Throwable e) {
                Log.d(TAG, "Trying to use the Pelican (Yukon) JDM reflection");
                try {
                    Method m = audioManager.getClass().getMethod(JDM_SERVICE_METHOD_GET_STATE_PELICAN);
                    if (m != null) {
                        returnValue = (Boolean) m.invoke(audioManager);
                    }
                } catch (Throwable e2) {
                    // If both reflective calls fail, the radio is reported as off.
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * Empty, like the other event handlers here; only status events change the cached state.
     */
    @Override
    public void onAudioModeEvent(int audioMode) {

    }

    @Override
    public void onAudioPathEvent(int audioPath) {

    }

    @Override
    public void onEstimateNoiseFloorLevelEvent(int noiseFloorLevel) {

    }

    @Override
    public void onLiveAudioQualityEvent(int quality, int signalLevel) {

    }

    @Override
    public void onRdsDataEvent(int rdsDataType, int rdsDataValue, String rdsData) {

    }

    @Override
    public void onRdsModeEvent(int rdsMode, int rdsModeValue) {

    }

    @Override
    public void onSeekCompleteEvent(int frequency, int seekStatus, int seekLevel, boolean seekWrapped) {

    }

    @Override
    public void onStatusEvent(int freq, int rssi, int snr, boolean radioIsOn, int rdsProgramType,
            String rdsProgramService, String rdsRadioText, String rdsProgramTypeName, boolean isMute) {
        // Keeps the cached flag in step with the proxy's status reports between live queries.
        radioPlaying = radioIsOn;
    }

    @Override
    public void onVolumeEvent(int volume, int volumeStep) {

    }

    @Override
    public void onWorldRegionEvent(int worldRegion) {

    }
}
