/*
 * Pushes analytics custom dimensions into the tag manager data layer through GaGtmUtils: network
 * type, build type, authentication type, and a space-separated list of installed music providers.
 * One lazily created instance holds the context, connectivity manager and auth type, which all
 * pushes share. applyCustomDimensions pushes network, build and auth values,
 * applyAdvancedDimensions pushes only the provider list, and setAuthType pushes the auth value at
 * once. Before init, network type is reported as "N/A".
 */
package com.velnenor.acr.sdk.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;

public class GoogleAnalyticsCustomDimensions {

    private static final String TAG = GoogleAnalyticsCustomDimensions.class.getSimpleName();

    private static final String GTM_KEY_MUSIC_PROVIDER = "trackid-gagtm-musicProvider";
    private static final String GTM_KEY_GRADLE_BUILD_TYPE = "trackid-gagtm-gradleBuildType";
    private static final String GTM_KEY_NETWORK_TYPE = "trackid-gagtm-networkType";
    private static final String GTM_KEY_AUTHENTICATION_TYPE = "trackid-gagtm-authenticationType";

    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private Utils.AuthType mAuthType;

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created lazily and exactly once under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final GoogleAnalyticsCustomDimensions INSTANCE = new GoogleAnalyticsCustomDimensions();
    }

    public static GoogleAnalyticsCustomDimensions getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Calling again replaces the context, but the connectivity manager is only overwritten when
     * the new context supplies one, so an older manager can remain.
     */
    public void init(Context context) {
        mContext = context;
        initConnectivityManager();
    }

    private void initConnectivityManager() {
        if (mContext != null) {
            Object service = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The instanceof test also rejects a null service, leaving the field null so
            // getNetworkType returns "N/A".
            if (service instanceof ConnectivityManager) {
                mConnectivityManager = (ConnectivityManager) service;
            }
        }
    }

    /**
     * The field is set before the push because applyAuthTypeDimension reads it, and passing null
     * clears it so later pushes send nothing for auth.
     */
    public void setAuthType(Utils.AuthType authType) {
        mAuthType = authType;
        applyAuthTypeDimension();
    }

    void applyCustomDimensions() {
        applyTrackIdCustomDimensions();
    }

    void applyAdvancedDimensions() {
        applyMusicProviderDimension();
    }

    private void applyTrackIdCustomDimensions() {
        applyNetworkTypeDimension();
        applyGradleBuildTypeDimension();
        applyAuthTypeDimension();
    }

    private void applyNetworkTypeDimension() {
        String networkType = getNetworkType();
        // An empty value means a manager exists but no network is active, so nothing is pushed,
        // whereas "N/A" is non-empty and is pushed.
        if (!TextUtils.isEmpty(networkType)) {
            GaGtmUtils.getInstance()
                      .pushToDataLayer(DataLayer.mapOf(GTM_KEY_NETWORK_TYPE, networkType));
            Log.d(TAG, "setting custom dimension Network type " + networkType);
        }
    }

    /**
     * Pushes nothing until setAuthType has been called; setAuthType then pushes the value itself.
     */
    private void applyAuthTypeDimension() {
        if (mAuthType == null) {
            return;
        }
        GaGtmUtils.getInstance()
                  .pushToDataLayer(DataLayer.mapOf(GTM_KEY_AUTHENTICATION_TYPE, mAuthType.name()));
    }

    private void applyGradleBuildTypeDimension() {
        String buildType = Config.sDebug ? "debug" : "release";
        GaGtmUtils.getInstance()
                  .pushToDataLayer(DataLayer.mapOf(GTM_KEY_GRADLE_BUILD_TYPE, buildType));
    }

    private void applyMusicProviderDimension() {
        // Providers are checked in a fixed order, so the pushed value is stable, e.g. Spotify and
        // Tidal installed gives "SPOTIFY TIDAL".
        final StringBuilder stringBuilder = new StringBuilder("");
        if (InstalledMusicProviders.isSpotifyInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "SPOTIFY");
        }

        if (InstalledMusicProviders.isDeezerInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "DEEZER");
        }

        if (InstalledMusicProviders.isRdioInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "RDIO");
        }

        if (InstalledMusicProviders.isTidalInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "TIDAL");
        }

        if (InstalledMusicProviders.isWimpInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "WIMP");
        }

        if (InstalledMusicProviders.isSonosInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "SONOS");
        }

        if (InstalledMusicProviders.isJapaneseLineInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "LINE");
        }

        if (InstalledMusicProviders.isSonyJiveInstalled(mContext)) {
            appendMusicProvider(stringBuilder, "SONYJIVE");
        }

        // With no provider found the value becomes "NONE", so this dimension is always pushed with
        // a non-empty value.
        if (stringBuilder.length() == 0) {
            appendMusicProvider(stringBuilder, "NONE");
        }
        GaGtmUtils.getInstance()
                  .pushToDataLayer(DataLayer.mapOf(GTM_KEY_MUSIC_PROVIDER, stringBuilder.toString()));
    }

    private void appendMusicProvider(StringBuilder stringBuilder, String musicProvider) {
        String separator = " ";
        // The separator goes only between entries, never before the first one.
        if (stringBuilder.length() > 0) {
            stringBuilder.append(separator);
        }
        stringBuilder.append(musicProvider);
    }

    /**
     * Returns "N/A" without a manager, "" when there is no active network, and otherwise the type
     * name with "/subtype" added when a subtype is present, e.g. "MOBILE/LTE" or plain "WIFI".
     */
    private String getNetworkType() {
        String networkType;
        if (mConnectivityManager == null) {
            networkType = "N/A";
        } else {
            networkType = "";
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                networkType = netInfo.getTypeName();
                String subType = netInfo.getSubtypeName();
                if (subType != null && !TextUtils.isEmpty(subType)) {
                    networkType += "/" + subType;
                }
            }
        }
        return networkType;
    }
}
