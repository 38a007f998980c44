package com.sonyericsson.trackid.tracking;

import android.net.Uri;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.tracking.audiosource.SampleRate;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.SdkConfig;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.concurrent.TimeUnit;

/**
 * Class to hold parameters for the audio tracking process (sound input and recognition lookup).
 *
 */
public enum TrackingPrefs {
    /**
     * A single enum constant makes this a JVM-wide singleton; all getters are static and read the
     * state of INSTANCE.
     */
    INSTANCE;

    private static final long AUDIO_TIME_TO_DISCARD_FROM_SOUND_BUFFER_MS = 3500;
    private static final float DEFAULT_AUDIO_BOOST_FACTOR = 0.0f;
    private static final float MAX_AUDIO_BOOST_FACTOR = 16.0f;

    private static final int DEFAULT_SAMPLE_RATE = 44100;

    private static final int MAX_NO_MATCH_RETRY_CONFIG_VALUE = 5;
    private static final int NUMBER_OF_USER_ATTEMPTS_THAT_MAY_CONTAIN_NO_MATCH_RETRY = 0;
    private static final long MAX_TIME_FOR_IXDAVAN_QUERY_MS = TimeUnit.SECONDS.toMillis(15);
    private static final long MIN_IXDAVAN_QUERY_CONFIG_VALUE = TimeUnit.SECONDS.toMillis(10);
    private static final long TIME_UNTIL_RESEND_QUERY_TO_IXDAVAN_MS = TimeUnit.SECONDS.toMillis(40);
    private static final long MIN_RESEND_QUERY_CONFIG_VALUE = TimeUnit.SECONDS.toMillis(7);

    private static final long MAX_TIME_FOR_RECOGNITION_LOOKUP_MS = TimeUnit.SECONDS.toMillis(15);
    private static final long MIN_IXDAVAN_LOOKUP_CONFIG_VALUE = TimeUnit.SECONDS.toMillis(10);
    private static final long TIME_UNTIL_INTERNET_CONSIDERED_SLOW = TimeUnit.SECONDS.toMillis(7);
    private static final long MIN_INTERNET_SLOW_CONFIG_VALUE = TimeUnit.SECONDS.toMillis(2);
    private static final long MIN_TIME_TO_GET_A_NO_MATCH_RESULT_MS = TimeUnit.SECONDS.toMillis(3);
    private static final long MAX_NO_MATCH_RESULT_CONFIG_VALUE = TimeUnit.SECONDS.toMillis(7);
    /**
     * Volatile because the download callback writes this field while the static getters may read
     * it from other threads. Until a download succeeds it stays null and every getter uses its
     * built-in default.
     */
    private volatile SdkConfig mSdkConfig;

    /**
     * @return an instance of this settings singleton class.
     */
    static TrackingPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Try to load the config file if possible
     */
    public static void init() {
        // If country features are already loaded, the download starts now. The listener is still
        // registered, so a later onLoaded starts another download, and the newer config replaces
        // the older one.
        if (CountryFeatureManager.getInstance().isLoaded()) {
            INSTANCE.getServerTrackingPrefs();
        }

        CountryFeatureManager.getInstance().addListener(new CountryFeatureManager.Listener() {
            @Override
            public void onLoaded() {
                Log.d();
                INSTANCE.getServerTrackingPrefs();
            }
        });
    }

    /**
     * @return the maximum time to spend for a recognition lookup.
     */
    public static long maxTimeForRecognitionLookupMs() {
        long time = 0;
        if (isConfigFileLoaded()) {
            time = INSTANCE.mSdkConfig.properties.maxTimeForRecognitionLookupMs;
            Log.d("server says time: " + time);
        }
        // Any value below 10 s becomes 15 s, including the 0 used when no config is loaded. For
        // example, a server value of 8000 gives 15000 and 12000 is kept. Large values are not
        // capped.
        if (time < MIN_IXDAVAN_LOOKUP_CONFIG_VALUE) {
            time = MAX_TIME_FOR_RECOGNITION_LOOKUP_MS;
        }
        Log.d("time: " + time);
        return time;
    }


    /**
     * @return the number of user attempts that may introduce an extra no match result retry
     */
    public static long numberOfUserAttmeptsThatMayContainNoMatchRetry() {
        long tries = 0;
        if (isConfigFileLoaded()) {
            tries = INSTANCE.mSdkConfig.properties.numberOfTriesThatMayContainNoMatchRetry;
            Log.d("server says tries: " + tries);
        }
        Log.d("tries before debug: " + tries);
        // Values above 5 fall back to 0; negative server values pass through unchanged.
        if (tries > MAX_NO_MATCH_RETRY_CONFIG_VALUE) {
            tries = NUMBER_OF_USER_ATTEMPTS_THAT_MAY_CONTAIN_NO_MATCH_RETRY;
        }

        // In debug builds the retry switch replaces both the server value and the fallback.
        if (Config.debug) {
            boolean retryOnNoMatch = Debug.retryOnNoMatch();
            if (retryOnNoMatch) {
                tries = 123;
            }
        }
        Log.d("tries: " + tries);
        return tries;
    }

    /**
     * @return the maximum time to spend for a Ixdavan query.
     */
    public static long maxTimeForIxdavanQueryMs() {
        long time = 0;
        if (isConfigFileLoaded()) {
            time = INSTANCE.mSdkConfig.properties.maxTimeForIxdavanQueryMs;
            Log.d("server says time: " + time);
        }
        // Below 10 s falls back to 15 s; no upper bound.
        if (time < MIN_IXDAVAN_QUERY_CONFIG_VALUE) {
            time = MAX_TIME_FOR_IXDAVAN_QUERY_MS;
        }
        Log.d("time: " + time);
        return time;
    }

    /**
     * @return the time until a query is resent to Ixdavan.
     */
    public static long timeUntilResendQueryToIxdavanMs() {
        long time = 0;
        if (isConfigFileLoaded()) {
            time = INSTANCE.mSdkConfig.properties.timeUntilResendQueryToIxdavanMs;
            Log.d("server says time: " + time);
        }
        // Below 7 s falls back to 40 s, so a server value of 6000 yields 40000, not 7000.
        if (time < MIN_RESEND_QUERY_CONFIG_VALUE) {
            time = TIME_UNTIL_RESEND_QUERY_TO_IXDAVAN_MS;
        }
        Log.d("time: " + time);
        return time;
    }

    /**
     * @return the time before consider an internet connection to be slow.
     */
    public static long timeUntilInternetConsideredSlowMs() {
        long time = 0;
        if (isConfigFileLoaded()) {
            time = INSTANCE.mSdkConfig.properties.timeUntilInternetConsideredSlowMs;
            Log.d("server says time: " + time);
        }
        // Below 2 s falls back to 7 s.
        if (time < MIN_INTERNET_SLOW_CONFIG_VALUE) {
            time = TIME_UNTIL_INTERNET_CONSIDERED_SLOW;
        }
        Log.d("time: " + time);
        return time;
    }

    /**
     * @return time to spend (in ms) after no match result is given and then show the result
     *         (continue listen for 3 more seconds).
     */
    public static long minTimeToGetANoMatchResultMs() {
        long time = 0;
        if (isConfigFileLoaded()) {
            time = INSTANCE.mSdkConfig.properties.minTimeToGetANoMatchResultMs;
            Log.d("server says time: " + time);
        }
        // Values above 0 up to 7 s are kept. Zero (including when no config is loaded), negative
        // or larger values fall back to 3 s.
        if (time <= 0 || time > MAX_NO_MATCH_RESULT_CONFIG_VALUE) {
            time = MIN_TIME_TO_GET_A_NO_MATCH_RESULT_MS;
        }
        Log.d("time: " + time);

        return time;
    }

    /**
     * @return the time of audio data to discard from the sound buffer that has been read.
     */
    public static long audioTimeToDiscardFromSoundBufferMs() {
        long time = AUDIO_TIME_TO_DISCARD_FROM_SOUND_BUFFER_MS;
        if (isConfigFileLoaded()) {
            // The server value replaces the default as is, including 0.
            time = INSTANCE.mSdkConfig.properties.audioTimeToDiscardFromSoundBufferMs;
            Log.d("server says time: " + time);
        }
        if (Config.debug) {
            time = Debug.getAudioTimeToDiscard(time);
        }
        // This runs after the debug override, so when offline the result is always 3500 ms
        // whatever the config or debug setting.
        if (!NetworkMonitor.getInstance().isOnline()) {
            time = AUDIO_TIME_TO_DISCARD_FROM_SOUND_BUFFER_MS;
        }
        // Negative server values clamp to 0.
        if (time < 0) {
            time = 0;
        }
        Log.d("time: " + time);
        return time;
    }


    /**
     * @return a boost factor specifying how much audio data amplification to apply (default is
     *         0.0, which means that no boosting is done). Values above the maximum fall back to
     *         the default.
     */
    public static float audioBoostFactor() {
        float boost = DEFAULT_AUDIO_BOOST_FACTOR;
        if (isConfigFileLoaded()) {
            boost = INSTANCE.mSdkConfig.properties.audioBoostFactor;
        }
        // Values above 16 fall back to 0 (no boost), and negative values are not filtered. The
        // debug override runs after this cap, so it is not capped.
        if (boost > MAX_AUDIO_BOOST_FACTOR) {
            boost = DEFAULT_AUDIO_BOOST_FACTOR;
        }

        if (Config.debug) {
            boost = Debug.getDebugVolumeBoost(boost);
        }
        return boost;
    }

    /**
     * @return true if boost factor is larger than 1.
     */
    public static boolean isConfiguredToAlwaysBoost() {
        // Each call recomputes audioBoostFactor and re-reads the config.
        return audioBoostFactor() > 1;
    }

    /**
     * @return true if boost factor is larger than 0.
     */
    public static boolean isConfiguredToBoostSilent() {
        return audioBoostFactor() > 0;
    }

    /**
     * @return the expected maximum number (in %) of allowed digital distortion for boosted audio.
     */
    public static int audioBoostMaxPercentDistortion() {
        return 5;
    }

    /**
     * @return the sample rate previously been persisted based on SDK config's preference, or the
     *         default rate.
     */
    public static int sampleRate() {
        // Reads the rate persisted from the most recent config download, which may come from an
        // earlier run.
        int rate = Settings.getInt(Settings.Feature.SAMPLE_RATE, DEFAULT_SAMPLE_RATE);

        // The stored rate is only validated here on read, so any persisted value falls back to
        // 44100 if SampleRate rejects it.
        if (!SampleRate.validSampleRate(rate)) {
            rate = DEFAULT_SAMPLE_RATE;
        }

        if (Config.debug) {
            rate = Debug.getDebugSampleRate(rate);
        }

        Log.d("preferredSampleRate: " + rate);
        return rate;
    }

    /**
     * Get new tracking prefs
     */
    private void getServerTrackingPrefs() {
        ServerApis serverApis = ServerApiManager.getServerApis();
        // With no server APIs or no URI, nothing is requested and no retry is scheduled here; the
        // getters keep using the current config or their defaults.
        if (serverApis != null) {

            Uri uri = serverApis.getUri(
                    "application/com.velnenor.acr.config.sdk+json",
                    "platform",
                    ConfigManager.getApplicationPlatform(),
                    "applicationId",
                    ConfigManager.getTrackIdPackageName(),
                    "applicationVersion",
                    ConfigManager.getApplicationVersion(),
                    "platformVersion",
                    ConfigManager.getApplicationPlatformVersion(),
                    "model",
                    ConfigManager.getDeviceModel(),
                    "manufacturer",
                    ConfigManager.getDeviceManafacturer(),
                    "cc",
                    ConfigManager.getCountryCode(),
                    "lang",
                    ConfigManager.getUserLanguage()
            );

            if (uri != null) {
                String path = uri.toString();
                Log.d(path);

                VolleyDownloader.getObjectAsync(path, SdkConfig.class, new VolleyDownloader.DataListener() {
                    @Override
                    public void onDataReceived(Object object) {
                        if (object != null && object instanceof SdkConfig) {
                            // Assigned before persistConfigValues because that method reads
                            // mSdkConfig. On failure the previous config is kept.
                            mSdkConfig = (SdkConfig) object;
                            persistConfigValues();
                            Log.d(mSdkConfig.profileName);
                        } else {
                            Log.e("Failed to load SDK config parameters.");
                        }
                    }
                });
            }
        }
    }

    private static boolean isConfigFileLoaded() {
        // A config without properties counts as not loaded, so getters fall back to their
        // defaults.
        return !(INSTANCE.mSdkConfig == null || INSTANCE.mSdkConfig.properties == null);

    }

    /**
     * If there are prefs to be saved, store them in the shared preferences for use on restart
     */
    private void persistConfigValues() {
        if (isConfigFileLoaded()) {

            int preferredSampleRate = INSTANCE.mSdkConfig.properties.preferredSampleRate;

            // Written without validation; sampleRate validates on read.
            Settings.setInt(Settings.Feature.SAMPLE_RATE, preferredSampleRate);

            Log.d("Persisted config values in shared prefs: ");
        }
    }
}
