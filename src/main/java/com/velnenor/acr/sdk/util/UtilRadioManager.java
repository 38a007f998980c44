package com.velnenor.acr.sdk.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.broadcom.fm.fmreceiver.FmProxy;
import com.broadcom.fm.fmreceiver.IFmProxyCallback;
import com.broadcom.fm.fmreceiver.IFmReceiverEventHandler;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Class used to detect the state of the FM radio.
 */
public class UtilRadioManager implements IFmReceiverEventHandler {
    /** the FM Radio service name */
    private static final String FMRADIO_SERVICE_NAME = "fm_receiver";

    /** the method used by ST Ericsson to return the ST Ericsson FM Radio state */
    private static final String FMRADIO_SERVICE_METHOD_GETSTATE = "getState";

    /** the class that contain the state of the ST Ericsson FM Radio */
    private static final String STERICSSON_FMRADIO_API_CLASS_NAME =
            "com.stericsson.hardware.fm.FmReceiver";

    /** state that define the FM Radio start playing state */
    private static final String STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME = "STATE_STARTED";

    /** the AudioManager method used by the JDM API to return the FM Radio state */
    private static final String JDM_SERVICE_METHOD_GETSTATE = "isFMActive";

    /** the AudioManager method used by the Pelican JDM API to return the FM Radio state */
    private static final String JDM_SERVICE_METHOD_GETSTATE_PELICAN = "isFmActive";

    /**
     * Matched as a substring of the lower-cased Build.MANUFACTURER.
     */
    private static final String SONY_MANUFACTURER_NAME = "sony";

    private static final String TAG = "RadioManager";

    /** value used when the FM Radio API is not available */
    public static final int STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE = -1;

    /** the JDM FM Radio audio source constant */
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RX";

    /** the JDM FM Radio audio source constant */
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_API_23 = "RADIO_TUNER";

    /** the JDM FM Radio audio source constant in the Pelican API */
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN = "FM";

    /** the ST Ericsson FM Radio audio source constant */
    private static final String STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RADIO_RX";

    /**
     * Set asynchronously by the proxy callback. While it is null, isRadioPlaying falls back to the
     * reflection checks.
     */
    private FmProxy mFmProxy = null;

    /**
     * Cached on/off state, set when the proxy arrives and updated by onStatusEvent.
     */
    private boolean mRadioPlaying = false;

    private static UtilRadioManager sManager;

    private final Context mContext;

    /**
     * Locale.ENGLISH keeps the lower-casing independent of the device locale. FmProxy is only
     * requested when the manufacturer matches.
     */
    private UtilRadioManager(Context c) {
        mContext = c;
        // If we are in a Sony device, call getProxy
        if (Build.MANUFACTURER != null &&
                Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(SONY_MANUFACTURER_NAME)) {
            try {
                // The callback may run later or never, so mFmProxy can stay null after the
                // constructor returns.
                FmProxy.getProxy(mContext, new IFmProxyCallback() {
                    @Override
                    public void onProxyAvailable(Object proxyObject) {
                        mFmProxy = (FmProxy) proxyObject;
                        // Registering lets onStatusEvent keep mRadioPlaying current between
                        // queries.
                        mFmProxy.registerEventHandler(UtilRadioManager.this);
                        mRadioPlaying = mFmProxy.getRadioIsOn();
                    }
                });
            } catch (NoSuchMethodError er) {
                //If this happens, we are not in an FM-capable Sony Mobile device
            } catch (Exception e) {
                //This should never happen, but for completeness, catch everything
            }
        }
    }

    /**
     * The first caller's context is kept. Later calls ignore their argument.
     */
    public static synchronized UtilRadioManager createInstance(Context c) {
        if (sManager == null) {
            sManager = new UtilRadioManager(c);
        }
        return sManager;
    }

    /**
     * Returns null until createInstance has been called.
     */
    public static UtilRadioManager getInstance() {
        return sManager;
    }

    /**
     * Utility method used to check if the radio is playing or not in the current phone
     * @return true or false if the Radio is playing
     */
    public boolean isRadioPlaying() {
        boolean returnValue;
        if (mFmProxy != null) {
            Log.d(TAG, "Using the Broadcom API");
            // The radio counts as playing if either the last status event or a direct query
            // reports it on.
            returnValue = mRadioPlaying || mFmProxy.getRadioIsOn();
        } else {
            // The FmReceiver reflection throws when its class, field or method is absent. Any
            // Throwable falls through to the AudioManager reflection.
            try {
                returnValue = isRadioPlayingStEricsson();
            } catch (Throwable t) {
                Log.d(TAG, "isRadioPlayingStEricsson exception " + t);
                returnValue = isJDMRadioPlaying();
            }
        }
        Log.d(TAG, "radio is playing " + returnValue);
        return returnValue;
    }

    /**
     * Utility method used to check if the ST Ericsson radio is playing or not in the current phone
     * @return true or false if the Radio is playing
     */
    private boolean isRadioPlayingStEricsson()
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        boolean radioPlaying = false;

        // use ST Ericsson reflection if exists
        Class<?> fmRadioClass;

        fmRadioClass = Class.forName(STERICSSON_FMRADIO_API_CLASS_NAME);

        Field declaredField = fmRadioClass.
                    getField(STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME);
        // STATE_STARTED is a static field, so no instance is needed.
        int radioStartedConstantValue = declaredField.getInt(null);

        // Verify if the FM Radio is "started" or not
        final Object fmObject = mContext.getSystemService(FMRADIO_SERVICE_NAME);

        // getSystemService returns null for an unknown service name. In that case the radio is
        // reported as not playing.
        if (fmObject != null) {
            Method getStateMethod = fmObject.getClass().getMethod(FMRADIO_SERVICE_METHOD_GETSTATE);
            if (getStateMethod != null) {
                getStateMethod.setAccessible(true);
                int currentState = (Integer) getStateMethod.invoke(fmObject);
                if (currentState == radioStartedConstantValue) {
                    radioPlaying = true;
                }
            }
        }

        return radioPlaying;
    }

    /**
     * Utility method used to check if the JDM radio is playing
     * @return true or false if the Radio is playing
     */
    private boolean isJDMRadioPlaying() {
        boolean returnValue = false;
        AudioManager mAudioManager = (AudioManager) mContext.
                getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            try {
                //Generic JDM API
                Log.d(TAG, "Trying to use the generic JDM reflection");
                // getMethod throws NoSuchMethodException rather than returning null, so the
                // fallback to isFmActive happens in the catch.
                Method m = mAudioManager.getClass().getMethod(JDM_SERVICE_METHOD_GETSTATE);
                if (m != null) {
                    returnValue = (Boolean) m.invoke(mAudioManager);
                }
            } catch (Throwable e) {
                //Pelican (Yukon) API
                Log.d(TAG, "Trying to use the Pelican (Yukon) JDM reflection");
                try {
                    Method m = mAudioManager.getClass().getMethod(
                            JDM_SERVICE_METHOD_GETSTATE_PELICAN);
                    if (m != null) {
                        returnValue = (Boolean) m.invoke(mAudioManager);
                    }
                } catch (Throwable e1) {
                    // Neither method exists, so the radio is reported as off.
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * Utility method used to return the proper audio source depending of the current radio API
     * @return the audio source to use
     */
    public int getRadioAudioSource() {
        // -1 is returned when none of the audio source constants exist. Callers must check for it
        // before using the value.
        int returnValue = STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE;
        try {
            //ST Ericsson reflection
            Log.d(TAG, "Trying to get the audio source " +
                    "from the stericsson reflection");
            // AudioSource constants are static ints, so getInt takes a null instance.
            returnValue = MediaRecorder.AudioSource.class.getField(
                    STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT).getInt(null);
        } catch (Throwable e) {
            //Else, JDM API
            returnValue = getNewAPIsRadioAudioSource();
        }
        return returnValue;
    }

    /**
     * Utility method used to return the proper audio source depending of the running API.
     * @return the audio source to use.
     */
    private static int getNewAPIsRadioAudioSource() {
        Class<?> c = MediaRecorder.AudioSource.class;
        int returnValue = STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE;
        try {
            //Generic JDM reflection
            Log.d(TAG, "Trying to get the audio source " +
                    "from the generic JDM reflection");
            String fieldName;
            // The field name depends on the API level, and only one name is tried on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the field RADIO_TUNER is used instead of FM_RX
               fieldName = JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_API_23;
            } else {
               fieldName = JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT;
            }
            returnValue = c.getField(fieldName).getInt(null);
        } catch (Throwable e1) {
            //Pelican JDM reflection
            Log.d(TAG, "Trying to get the audio source " +
                    "from the Pelican (Yukon) JDM reflection");
            try {
                // This is the last fallback. If it fails, -1 is returned.
                returnValue = c.getField(JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN).getInt(null);
            } catch (Throwable e2) {
                //This radio is not supported
            }
        }
        return returnValue;
    }

    /*
     * Tracks the radio on/off state reported by the Broadcom FmProxy
     */
    @Override
    public void onStatusEvent(int freq, int rssi, int snr, boolean radioIsOn,
                              int rdsProgramType, String rdsProgramService, String rdsRadioText,
                              String rdsProgramTypeName, boolean isMute) {
        // Keeps the cached state used by isRadioPlaying in step with the proxy.
        mRadioPlaying = radioIsOn;
    }

    @Override
    public void onSeekCompleteEvent(int status, int freq, int rssi, boolean seekSuccess) {
        // Nothing to do here
    }

    @Override
    public void onAudioModeEvent(int mode) {
        // Nothing to do here
    }

    @Override
    public void onAudioPathEvent(int audioPath) {
        // Nothing to do here
    }

    @Override
    public void onVolumeEvent(int mode, int level) {
        // Nothing to do here
    }

    @Override
    public void onLiveAudioQualityEvent(int status, int reason) {
        // Nothing to do here
    }

    @Override
    public void onWorldRegionEvent(int region) {
        // Nothing to do here
    }

    @Override
    public void onRdsModeEvent(int rdsMode, int errorCode) {
        // Nothing to do here
    }

    @Override
    public void onEstimateNoiseFloorLevelEvent(int noiseFloorLevel) {
        // Nothing to do here
    }

    @Override
    public void onRdsDataEvent(int rdsMask, int rdsErrorCode, String rdsText) {
        // Nothing to do here
    }
}
