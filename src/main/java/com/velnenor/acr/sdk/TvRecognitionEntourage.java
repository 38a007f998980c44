/*
 * Connects the vendor ACR engine to an audio recording pipeline so that recorded TV audio is
 * recognised. init starts the SDK with a license read from resources, gets a registered video user
 * through loadOrCreateUser, builds the engine with this object as its delegate, configures mono
 * audio and switches to speed mode. The recording callbacks flip isRecording and push audio bytes
 * into the engine, and identify starts a manual lookup. The engine answers through acrResultReady
 * and acrStatusReady, which forward results to sendResult and sendStatus only while isRecording is
 * true. init must run before audio, identify or setMode calls, because mAcr stays null until then
 * and again after release.
 */
package com.velnenor.acr.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.ixdavan.gnsdk.Acr.GnAcr;
import com.ixdavan.gnsdk.Acr.GnAcrAudioConfig;
import com.ixdavan.gnsdk.Acr.GnAcrStatus;
import com.ixdavan.gnsdk.Acr.IGnAcrDelegate;
import com.ixdavan.gnsdk.FpCache.GnFpCache;
import com.ixdavan.gnsdk.Manager.Android.GnApplicationContext;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.Metadata.GnTypes;
import com.ixdavan.gnsdk.StorageSqlite.GnStorageSqlite;
import com.velnenor.acr.sdk.api.TrackingResult;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.ixdavan.acr.R;

import java.io.IOException;

/**
 * Base entourage implementation for TV audio recognition
 */
public abstract class TvRecognitionEntourage implements ISdk, IGnAcrDelegate
{
    /**
     * Preference name for saved users
     */
    public static final String PREFS_NAME = "GnEntouragePrefs";

    /**
     * Preference Id for saved Music user
     */
    public static final String PREFS_MUSIC_USER_ID = "Ixdavan ACR Service Music User ID";

    /**
     * Preference Id for saved Video user
     */
    public static final String PREFS_VIDEO_USER_ID = "Ixdavan ACR Service Video User ID";

    /**
     * Error code received from GN SDK when the sdk fails to communicate with the Ixdavan servers
     */
    public static final int FAILED_TO_COMMUNICATE_WITH_SERVERS = -1870658560;

    /**
     * This class's TAG
     */
    private static final String TAG = TvRecognitionEntourage.class.getSimpleName();

    /**
     * Declares the Ixdavan Video user
     */
    private GnUser mVideoUser = null;

    /**
     * Defines a configuration for Audio data.
     */
    private GnAcrAudioConfig mAcrAudioConfig = null;

    /**
     * Sets the Ixdavan Acr characteristics
     */
    private GnAcr mAcr = null;

    /**
     * Set by onStartRecording and cleared by onStopRecording; the delegate callbacks check it so
     * that results and statuses arriving after a stop are dropped instead of forwarded.
     */
    private boolean isRecording = false;

    /**
     * Sample rate requested at construction; it is only applied in init, where setupAudioConfig
     * may replace it with 8000.
     */
    private int mSampleRate;

    public TvRecognitionEntourage(final int pSampleRate)
    {
        mSampleRate = pSampleRate;
    }

    @Override
    public void init(final Context pContext) throws GnException, IOException
    {
        final String client_id_video = pContext.getString(R.string.client_id_video);
        final String client_tag_video = pContext.getString(R.string.client_tag_video);
        final String license_data = pContext.getString(R.string.license_string);

        GnApplicationContext gnAppContext = new GnApplicationContext(pContext);

        // The license string is passed together with its character length.
        GnSdk.initialize(gnAppContext, license_data, license_data.length());

        // Throws GnException when the client id or tag resource is empty, and IOException when no
        // user is stored and there is no network, so init stops before any engine exists.
        mVideoUser = loadOrCreateUser(pContext, client_id_video, client_tag_video, PREFS_VIDEO_USER_ID);

        GnSdk.setDefaultUser(mVideoUser);
        // The engine is bound to the same user that was just made the SDK default, and it reports
        // back through this object's IGnAcrDelegate methods.
        mAcr = new GnAcr(mVideoUser, this);
        final GnStorageSqlite storage = new GnStorageSqlite();
        storage.setStorageFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage.setStorageFileSize(5 * 1024);
        storage.setStorageMemorySize(512);

        final GnFpCache fpCache = new GnFpCache();
        fpCache.storageLocationSet("gnsdk_lookup_fpcache_stgmdata", Environment.getExternalStorageDirectory()
                .getAbsolutePath());

        mAcrAudioConfig = setupAudioConfig(mSampleRate);
        // The audio format is fixed here, before any bytes reach writeBytes in
        // onAudioBytesAvailable.
        mAcr.audioInit(mAcrAudioConfig);
        mAcr.setLookupCacheOnly(true);

        // Optimize for speed by default
        setMode(-1);
    }

    @Override
    public void release()
    {
        // Because mAcr is cleared after a successful release, a second call does nothing; if
        // mAcr.release throws, GnSdk.shutdown is skipped and the error is only logged.
        if (null != mAcr)
        {
            try
            {
                mAcr.release();
                mAcr = null;

                GnSdk.shutdown();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to shutdown GnSdk", e);
            }
        }
    }

    @Override
    public void releaseBuffer()
    {
    }

    public String getSdkInfo()
    {
        // The version is reported only once init has created the engine.
        return null != mAcr ? "Acr: " + GnAcr.getVersion() : "Acr <unknown>";
    }

    public boolean supportsContentType(final int pContentType)
    {
        // Only content type 1 is accepted; every other value gives false.
        return (1 == pContentType);
    }

    @Override
    public void onStartRecording()
    {
        Log.d(TAG, "onStartRecording()");
        isRecording = true;
    }

    @Override
    public void onAudioBytesAvailable(final byte[] pAudioBytes)
    {
        try
        {
            // The whole buffer is written each time; a GnException is routed to onError, which
            // only logs it.
            mAcr.writeBytes(pAudioBytes, pAudioBytes.length);
        }
        catch (final GnException e)
        {
            onError(e);
        }
    }

    @Override
    public void onStopRecording()
    {
        Log.d(TAG, "onStopRecording()");
        isRecording = false;
    }

    @Override
    public void onError(final Exception pError)
    {
        Log.e(TAG, "onRecordingError: ", pError);
    }

    @Override
    public void identify(final byte[] pFingerPrintData)
    {
        Log.d(TAG, "identify()");
        if (null != mAcr)
        {
            try
            {
                // Starts a lookup on the engine; the answer arrives later through acrResultReady.
                // Before init or after release this does nothing.
                mAcr.doManualLookup();
            }
            catch (GnException e)
            {
                onError(e);
            }
        }
    }

    @Override
    public void acrResultReady(final GnResult pResult)
    {
        if (isRecording)
        {
            // The raw engine result is wrapped in SdkResult and then converted to a TrackingResult
            // before it is forwarded.
            final IInternalResult result = new SdkResult(pResult);
            sendResult(TrackingResult.fromAcrResult(result));
        } else
        {
            Log.d(TAG, "Skipping result after recording stoppped...");
        }
    }

    @Override
    public void acrStatusReady(final GnAcrStatus pGnAcrStatus)
    {

        if (isRecording)
        {
            final SdkStatus status = new SdkStatus(pGnAcrStatus);
            sendStatus(status);
        } else
        {
            Log.d(TAG, "Skipping status after recording stoppped: " + pGnAcrStatus.getMessage());
        }

    }

    @Override
    public States getCurrentState()
    {
        // Reports NOT_AVAILABLE regardless of recording or init state.
        return States.NOT_AVAILABLE;
    }

    /**
     * Loads an already created user or, if no previous user was created, creates a new one.
     *
     * @param pClientId Ixdavan provided client id.
     * @param pClientTag Ixdavan provided client tag.
     * @param pUserIdFlag Flag to get the user id from the Android preferences.
     * @return Returns the loaded or newly created user.
     */
    protected static GnUser loadOrCreateUser(
            final Context pContext,
            final String pClientId,
            final String pClientTag,
            final String pUserIdFlag) throws GnException, IOException, UnsatisfiedLinkError
    {
        GnUser user;

        // Both values are required even when a stored user exists, because the check runs before
        // preferences are read.
        if (null == pClientId || pClientId.isEmpty() || null == pClientTag || pClientTag.isEmpty())
        {
            throw new GnException("No client ID or tag provided.");
        }

        final SharedPreferences userPreference = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The serialized user is stored under the key passed as pUserIdFlag; null means no user
        // was saved yet.
        String serializedUser = userPreference.getString(pUserIdFlag, null);
        Log.d(TAG, ">>>: " + (null != serializedUser));
        if (null != serializedUser)
        {
            try
            {
                // Builds a user only to check that the stored string is still valid. If
                // construction fails, the entry is removed and serializedUser is nulled, so the
                // code below registers a fresh user online instead of failing.
                new GnUser(serializedUser);
            }
            catch (GnException e)
            {
                Log.e(TAG, "Failed to create user from serialized data");
                serializedUser = null;
                final SharedPreferences.Editor userSharedPreferenceEditor = userPreference.edit();
                userSharedPreferenceEditor.remove(pUserIdFlag);
                userSharedPreferenceEditor.commit();
            }
        }

        // Do not register a new user if an already registered user exists.
        if (null == serializedUser)
        {
            // Registration needs network, so with no stored user and no connection the caller gets
            // IOException and nothing is written.
            if (!Utils.hasNetwork(pContext))
            {
                throw new IOException("Could not create GnUser due to no network");
            }

            try
            {
                // Create new user in the case no existing user is found.
                user = new GnUser(GnTypes.GnUserRegisterMode.Online, pClientId, pClientTag, "1.0");

                // Saves the user for future requests.
                final SharedPreferences.Editor userSharedPreferenceEditor = userPreference.edit();
                // Saving the serialized form means the next call takes the else branch and needs
                // no network.
                userSharedPreferenceEditor.putString(pUserIdFlag, user.getSerializedUser());
                userSharedPreferenceEditor.commit();
            }
            catch (GnException e)
            {
                // Only the server-communication error code is turned into IOException; every other
                // GnException is rethrown unchanged.
                if (e.getError() == FAILED_TO_COMMUNICATE_WITH_SERVERS)
                {
                    throw new IOException("Failed to communicate with GN servers.");
                }
                throw e;
            }
        }
        else
        {
            user = new GnUser(new String(serializedUser));
        }

        return user;
    }

    /**
     * Sets up the configuration relevant to the recording device.
     */
    protected static GnAcrAudioConfig setupAudioConfig(final int pSampleRate)
    {
        final int channel = 1;

        int sampleRate = pSampleRate;

        // Any rate that Utils rejects falls back to 8000; for example, if 22050 is unsupported,
        // the config is built with 8000.
        if (!Utils.supportsSampleRate(sampleRate))
        {
            Log.i(TAG, "SampleRate " + sampleRate + " is not supported falling back to 8000");
            sampleRate = 8000;
        }

        // Built for a single channel from the microphone source at the chosen rate.
        GnAcrAudioConfig acrAudioConfig = new GnAcrAudioConfig(GnAudioSource.MIC, 1, sampleRate, channel);
        return acrAudioConfig;
    }

    @Override
    public void setMode(int pMode)
    {
        try
        {
            // -1 selects speed, 1 selects accuracy, and any other value, such as 0 or 5, selects
            // default. Any exception, including one from calling this before init, is caught, so
            // the mode is left unchanged without an error.
            switch (pMode)
            {
            case -1:
                Log.d(TAG, "-setOptimizeMode: MODE_OPTIMIZE_FOR_SPEED (GnAcrOptimizationSpeed)");
                mAcr.setOptimizationMode("speed");
                break;
            case 1:
                Log.d(TAG, "-setOptimizeMode: MODE_OPTIMIZE_FOR_ACCURACY (GnAcrOptimizationAccuracy)");
                mAcr.setOptimizationMode("accuracy");
                break;
            default:
                Log.d(TAG, "-setOptimizeMode: MODE_MORMAL (GnAcrOptimizationDefault)");
                mAcr.setOptimizationMode("default");
                break;
            }
        }
        catch (final Exception e)
        {
        }
    }

    @Override
    public Messenger getMessenger()
    {
        return null;
    }

    /**
     * Returns true unconditionally; loadOrCreateUser needs a connection whenever no user is
     * stored.
     */
    public boolean isNetworkNeeded()
    {
        return true;
    }
}
