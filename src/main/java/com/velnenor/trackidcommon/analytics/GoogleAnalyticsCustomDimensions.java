/*
 * Keeps one shared object that pushes custom-dimension values into the Google Tag Manager data
 * layer through GaGtmUtils, each as a one-entry map from DataLayer.mapOf. init() must run first to
 * fetch the connectivity service, or the network type is reported as "N/A". setAuthType and
 * setFluxUserGroup store a value and push it at once; applyCustomDimensions re-pushes network
 * type, build type and the last stored auth type and user group, and applyAdvancedDimensions
 * pushes the installed music providers.
 */
package com.velnenor.trackidcommon.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.DataLayer;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;
import com.velnenor.trackidcommon.util.Log;

/**
 * Class for custom dimensions
 */
public class GoogleAnalyticsCustomDimensions {

    /**
     * Data-layer keys; a tag-manager variable reading a dimension must use the same text.
     */
    private static final String GTM_KEY_NETWORK_TYPE = "trackid-gagtm-networkType";
    private static final String GTM_KEY_AUTHENTICATION_TYPE = "trackid-gagtm-authenticationType";
    private static final String GTM_KEY_USER_GROUP = "trackid-gagtm-userGroup";
    private static final String GTM_KEY_GRADLE_BUILD_TYPE = "trackid-gagtm-gradleBuildType";
    private static final String GTM_KEY_MUSIC_PROVIDER = "trackid-gagtm-musicProvider";

    /**
     * Null until init finds the service; while it is null, getNetworkType returns "N/A".
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Starts null, and applyCustomDimensions pushes it as is, so a push before setAuthType carries
     * null.
     */
    private String mAuthType;
    private String mUserGroup = "";

    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.INSTANCE, not before.
     */
    private static class SingletonHolder {
        private static final GoogleAnalyticsCustomDimensions INSTANCE =
                new GoogleAnalyticsCustomDimensions();
    }

    /**
     * Initializes the connectivity manager
     */
    public void init() {
        initConnectivityManager();
    }

    public static GoogleAnalyticsCustomDimensions getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initConnectivityManager() {
        // getSystemService can return null; instanceof is false for null, so the field keeps its
        // earlier value.
        Object object = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) object;
        }
    }

    public void setAuthType(String authType) {
        mAuthType = authType;
        applyAuthTypeDimension();
    }

    public void setFluxUserGroup(String group) {
        mUserGroup = group;
        applyFluxUserGroup();
    }

    /**
     * Applies all custom dimensions
     */
    void applyCustomDimensions() {
        applyTrackIdCustomDimensions();
    }

    /**
     * Applies all advanced dimensions.
     */
    void applyAdvancedDimensions() {
        applyMusicProviderDimension();
    }

    private void applyTrackIdCustomDimensions() {
        applyNetworkTypeDimension();
        applyGradleBuildTypeDimension();
        applyAuthTypeDimension();
        applyFluxUserGroup();
    }

    private void applyNetworkTypeDimension() {
        String networkType = getNetworkType();
        // With a manager but no active network getNetworkType returns "", so nothing is pushed for
        // this key; "N/A" is non-empty and is pushed.
        if (!TextUtils.isEmpty(networkType)) {
            GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(GTM_KEY_NETWORK_TYPE,
                    networkType));
            Log.d("setting custom dimension Network type " + networkType);
        }
    }

    /**
     * No empty check here, unlike the network type: a null or "" value is pushed as given.
     */
    private void applyAuthTypeDimension() {
        GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(GTM_KEY_AUTHENTICATION_TYPE,
                mAuthType));
    }

    private void applyFluxUserGroup() {
        GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(GTM_KEY_USER_GROUP,
                mUserGroup));
    }

    private void applyGradleBuildTypeDimension() {
        String gradleBuildTypeValue;
        if (Config.debug) {
            gradleBuildTypeValue = "debug";
        } else {
            gradleBuildTypeValue = "release";
        }
        GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(GTM_KEY_GRADLE_BUILD_TYPE,
                gradleBuildTypeValue));
    }

    /**
     * Checks run in a fixed order and the value lists matches in that order; with the first and
     * sixth checks true it is those two provider texts joined by one space.
     */
    private void applyMusicProviderDimension() {
        StringBuilder musicProviders = new StringBuilder("");

        if (InstalledMusicProviders.isSpotifyInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_SPOTIFY);
        }

        if (InstalledMusicProviders.isDeezerInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_DEEZER);
        }

        if (InstalledMusicProviders.isRdioInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_RDIO);
        }

        if (InstalledMusicProviders.isTidalInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_TIDAL);
        }

        if (InstalledMusicProviders.isWimpInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_WIMP);
        }

        if (InstalledMusicProviders.isSonosInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_SONOS);
        }

        if (InstalledMusicProviders.isJapaneseLineInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_LINE);
        }

        if (InstalledMusicProviders.isSonyJiveInstalled()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_SONY_JIVE);
        }

        // When no check matched the builder is still empty, so NONE is appended and the pushed
        // value is never empty.
        if (0 == musicProviders.length()) {
            appendMusicProvider(musicProviders, GoogleAnalyticsConstants.MUSIC_PROVIDER_NONE);
        }

        GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(GTM_KEY_MUSIC_PROVIDER,
                musicProviders.toString()));
    }

    private void appendMusicProvider(final StringBuilder sb, final String musicProvider) {
        // A space goes in only when something is already there, so the result has no leading or
        // trailing space.
        if (0 < sb.length()) {
            sb.append(" ");
        }
        sb.append(musicProvider);
    }

    /**
     * Returns "N/A" without a manager and "" with no active network; otherwise the type name, with
     * "/" and the subtype added when one is reported, e.g. "MOBILE" and "LTE" give "MOBILE/LTE",
     * while "WIFI" with an empty subtype stays "WIFI".
     */
    private String getNetworkType() {
        String networkType = "";

        if (null == mConnectivityManager) {
            networkType = "N/A";
        } else {
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                networkType = netInfo.getTypeName();
                final String subType = netInfo.getSubtypeName();
                if (subType != null && !TextUtils.isEmpty(subType)) {
                    networkType += "/" + subType;
                }
            }
        }
        return networkType;
    }

}
