package com.sonyericsson.trackid;

import android.app.ActivityManager;
import android.text.TextUtils;

import com.sonyericsson.trackid.model.CountryDetails;
import com.sonyericsson.trackid.util.BuildUtils;
import com.sonyericsson.trackid.widget.TrackIdCircularWidgetProvider;
import com.sonyericsson.trackid.widget.TrackIdLargeWidgetProvider;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.StringUtils;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manages country features for TrackID.
 */
public enum CountryFeatureManager {
    /**
     * The singleton instance.
     */
    INSTANCE;

    /**
     * Used only while no CountryDetails have been loaded.
     */
    private static final int DEFAULT_MAX_NUMBER_OF_PENDING_ITEMS_BATCH_LOOKUP = 10;

    /**
     * All fields are written on the UI thread: init is called from runOnUiThread, and fetched
     * details are applied through applyCountryDetailsInMainThread.
     */
    private CountryDetails mCountryDetails;
    private long mLoadedTimestamp;

    private List<Listener> mListeners = new ArrayList<Listener>();

    private boolean mIsInitialized;
    private boolean mIsLoadingDetails;

    /**
     * When CountryDetails is loaded
     */
    public interface Listener {
        /**
         * Invoked when CountryDetails has been loaded.
         */
        public void onLoaded();
    }

    /**
     * @return Singleton instance
     */
    public static CountryFeatureManager getInstance() {
        // Every call may start a background reload. Before init has run, nothing is loaded.
        INSTANCE.reloadIfNecessary();
        return INSTANCE;
    }

    /**
     * Initiate this {@link CountryFeatureManager} with precached
     * {@link CountryDetails} from {@link ApplicationInitializer}.
     *
     * @param countryDetails The {@link CountryDetails} to use.
     */
    void init(CountryDetails countryDetails) {
        setCountryDetails(countryDetails);
        mIsInitialized = true;
    }

    /**
     * Reload the CountryDetails even if it's not considered old.
     */
    public void refresh() {
        // A zero timestamp is always older than two days, so a reload starts. It is still skipped
        // if init has not run or a load is in progress.
        mLoadedTimestamp = 0;
        reloadIfNecessary();
    }

    /**
     * Checks if the country configuration has been read/loaded from server or not.
     *
     * @return false if country configuration is not loaded
     */
    public boolean isLoaded() {
        return mCountryDetails != null;
    }

    /**
     * @return True if ads shall be shown
     */
    public boolean showAds() {
        boolean showAds = false;
        if (mCountryDetails != null) {
            showAds = mCountryDetails.enablers.features.ads;
            // On Sony devices the adsXperia flag replaces the general ads flag.
            if (BuildUtils.isSonyDevice()) {
                showAds = mCountryDetails.enablers.features.adsXperia;
            }
        }
        if (ActivityManager.isUserAMonkey()) {
            // Avoid counting monkey clicks in ads.
            showAds = false;
        }
        return showAds;
    }

    public boolean hasDefaultMusicPreviewProvider() {
        return StringUtils.isNotBlank(getDefaultMusicPreviewProvider());
    }

    /**
     * @return the default music preview provider to use, or null if none is specified
     */
    public String getDefaultMusicPreviewProvider() {
        String musicProvider = null;
        if (mCountryDetails != null
                && !TextUtils.isEmpty(mCountryDetails.musicProperties.defaultPreviewProvider)) {
            musicProvider = mCountryDetails.musicProperties.defaultPreviewProvider;
        }
        return musicProvider;
    }

    public boolean isMusicAppAvailable() {
        return isSpotifyAvailable() || isDeezerAvailable();
    }

    /**
     * @return Country name
     */
    public String getCountryName() {
        String coutnry = null;
        if (mCountryDetails != null) {
            coutnry = mCountryDetails.countryName;
        }
        return coutnry;
    }


    /**
     * @return true if country chart is available
     */
    public boolean isChartAvailable() {
        boolean countryChart = false;
        if (mCountryDetails != null) {
            countryChart = mCountryDetails.enablers.features.musicTrending;
        }
        return countryChart;
    }

    /**
     * @return true if spotify is available
     */
    public boolean isSpotifyAvailable() {
        boolean spotify = false;
        if (mCountryDetails != null) {
            spotify = mCountryDetails.enablers.streaming.spotify;
        }
        return spotify;
    }

    /**
     * @return True if lyrics search is available
     */
    public boolean isLyricsSearchAvailable() {
        boolean lyricsSearchIsAvailable = false;
        if (mCountryDetails != null) {
            lyricsSearchIsAvailable = mCountryDetails.enablers.features.musicLyricsSearch;
        }
        return lyricsSearchIsAvailable;
    }

    /**
     * @return True if text search is available
     */
    public boolean isTextSearchAvailable() {
        boolean search = false;
        if (mCountryDetails != null) {
            search = mCountryDetails.enablers.features.musicTextSearch;
        }
        return search;
    }

    /**
     * @return true if music audio search is available
     */
    public boolean isMusicAudioSearchAvailable() {
        boolean available;
        if (mCountryDetails != null) {
            available = mCountryDetails.enablers.features.musicAudioSearch;
        } else {
            // With no details loaded, falls back to the value persisted from the last loaded
            // details, default true. The setting therefore survives restarts.
            available = Settings.getBool(Settings.Feature.MUSIC_AUDIO_SEARCH_AVAILABLE, true);
        }
        return available;
    }

    /**
     * @return true if Deezer is available
     */
    public boolean isDeezerAvailable() {
        boolean deezer = false;
        if (mCountryDetails != null) {
            deezer = mCountryDetails.enablers.streaming.deezer;
        }
        return deezer;
    }

    /**
     * @return True if download song is available
     */
    public boolean isDownloadSongAvailable() {
        boolean downloadIsAvailable = false;
        if (mCountryDetails != null) {
            downloadIsAvailable = mCountryDetails.enablers.features.musicDownload;
        }
        return downloadIsAvailable;
    }

    /**
     * @return true if google login is available
     */
    public boolean isGoogleLoginAvailable() {
        boolean google = false;
        if (!Util.isRestrictedUser() && mCountryDetails != null) {
            google = mCountryDetails.enablers.auth.googleOpenId;
        }
        return google;
    }

    /**
     * @return true if facebook login is available
     */
    public boolean isFacebookLoginAvailable() {
        boolean facebook = false;
        if (!Util.isRestrictedUser() && mCountryDetails != null) {
            facebook = mCountryDetails.enablers.auth.facebook;
        }
        return facebook;
    }

    /**
     * @return True if now tracked/playing better luck next time card is available
     */
    public boolean isNowTrackedAvailable() {
        boolean isAvailable = false;
        if (!Util.isRestrictedUser()) {
            if (mCountryDetails != null) {
                isAvailable = mCountryDetails.enablers.features.musicNow;
            }
        }
        return isAvailable;
    }

    /**
     * @return true if rich no match result is available
     */
    public boolean musicRichNoMatchResult() {
        // Unlike the other flags, this defaults to true when no details are loaded.
        boolean richResult = true;
        if (mCountryDetails != null) {
            richResult = mCountryDetails.enablers.features.musicRichNoMatchResult;
        }
        return richResult;
    }

    /**
     * @return True if it's ok to send location data to the server.
     */
    public boolean sendLocationData() {
        boolean sendLocationData = false;
        if (mCountryDetails != null) {
            sendLocationData = mCountryDetails.enablers.features.sendLocationData;
        }
        return sendLocationData;
    }

    /**
     * @return True if it's ok to use reverse geocode searching of the location data.
     */
    public boolean useGeoCoding() {
        boolean geoCoding = false;
        if (mCountryDetails != null) {
            geoCoding = mCountryDetails.enablers.features.geocoding;
        }
        return geoCoding;
    }

    /**
     * @return True if FiLTR Playlists are available
     */
    public boolean isFiltrPlaylistsAvailable() {
        boolean filtr = false;
        if (mCountryDetails != null) {
            filtr = mCountryDetails.enablers.playlists.filtr;
        }
        return filtr;
    }

    /**
     * Adds a listener to get notified when CountryDetails are loaded.
     *
     * @param listener The Listener.
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener to stop getting notified when CountryDetails are loaded.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(Listener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * @return default notification interval in milliseconds
     */
    public long getDefaultNotificationInterval() {
        // Defaults to 21 days. A server value of 7 gives 7 × 86,400,000 = 604,800,000 ms.
        long interval = TimeUnit.DAYS.toMillis(21L);
        if (mCountryDetails != null && mCountryDetails.notificationProperties != null) {
            interval = TimeUnit.DAYS.toMillis(
                    mCountryDetails.notificationProperties.notifyInactiveTimeIntervalDays);
        }
        return interval;
    }

    /**
     * @return true if notifications are allowed
     */
    public boolean getAllowNotifications() {
        boolean allow = false;
        if (mCountryDetails != null && mCountryDetails.notificationProperties != null) {
            allow = mCountryDetails.notificationProperties.notifyInactiveEnabled;
        }
        return allow;
    }

    /**
     * @return the maximum number of in a row dismissed notifications before disable
     */
    public int getMaxInARowNotificationDismissCount() {
        // 0 when no notification properties are loaded.
        int max = 0;
        if (mCountryDetails != null && mCountryDetails.notificationProperties != null) {
            max = mCountryDetails.notificationProperties.notifyInactiveMaxDismissedBeforeDisable;
        }
        return max;
    }

    /**
     * @return the maximum number of pending items to do batch lookup
     */
    public int getMaxNumberOfPendingItemsBatchLookup() {
        int maxNumber = DEFAULT_MAX_NUMBER_OF_PENDING_ITEMS_BATCH_LOOKUP;
        if (mCountryDetails != null) {
            maxNumber = mCountryDetails.musicProperties.maxPendingSearches;
        }
        return maxNumber;
    }

    private void reloadIfNecessary() {
        // Details older than two days are reloaded. For example, details loaded at day 0 are
        // reloaded on the first getInstance after day 2.
        long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        if (mCountryDetails == null || INSTANCE.mLoadedTimestamp < twoDaysAgo) {
            loadAsync();
        }
    }

    private void loadAsync() {
        // mIsLoadingDetails allows only one fetch at a time. setCountryDetails clears it even when
        // the fetch returned null, so the next getInstance retries.
        if (mIsInitialized && !mIsLoadingDetails) {
            mIsLoadingDetails = true;
            loadInSeparateThread();
        }
    }

    private void loadInSeparateThread() {
        Log.d("");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("");
                final CountryDetails countryDetails = CountryDetails.fetch();
                // The fetch blocks on the worker thread. The result is applied on the UI thread,
                // where all other state is read and written.
                applyCountryDetailsInMainThread(countryDetails);
            }
        });
        thread.start();
    }

    private void applyCountryDetailsInMainThread(final CountryDetails countryDetails) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCountryDetails(countryDetails);
            }
        });
    }

    /**
     * A null result keeps the previous details and timestamp unchanged.
     */
    private void setCountryDetails(CountryDetails countryDetails) {
        if (countryDetails != null) {
            INSTANCE.mCountryDetails = countryDetails;
            mLoadedTimestamp = System.currentTimeMillis();

            notifyListeners();
            // persistMusicAudioSearch dereferences mCountryDetails, which is non-null at this
            // point.
            persistMusicAudioSearch();
        }
        mIsLoadingDetails = false;
    }

    private void persistMusicAudioSearch() {
        boolean previousValue = Settings.getBool(Settings.Feature.MUSIC_AUDIO_SEARCH_AVAILABLE, true);
        boolean newValue = mCountryDetails.enablers.features.musicAudioSearch;
        // Widgets are refreshed only when the persisted flag actually flips.
        if (previousValue != newValue) {
            TrackIdLargeWidgetProvider.notifyUpdate();
            TrackIdCircularWidgetProvider.notifyUpdate();
        }
        Settings.setBool(Settings.Feature.MUSIC_AUDIO_SEARCH_AVAILABLE, newValue);
    }

    private void notifyListeners() {
        // Iterates over a copy so a listener may remove itself during onLoaded.
        List<Listener> list = new ArrayList<Listener>(mListeners);
        for (Listener listener : list) {
            listener.onLoaded();
        }
    }
}
