package com.sonyericsson.trackid.tracking.ixdavan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnLicenseInputMode;
import com.ixdavan.gnsdk.GnManager;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.debug.BuildInfoFragment;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * Initializes the Ixdavan SDK with its licence and creates the user for the client region. Music
 * ids are handed out only once this has succeeded.
 */
public class IxdavanSdkInitializer {

    private static final IxdavanSdkInitializer INSTANCE = new IxdavanSdkInitializer();

    /**
     * Kept so the SDK stays initialized while the app runs.
     */
    private GnManager mGnManager;
    /**
     * Null until init succeeds; it also serves as the initialized flag.
     */
    private GnUser mGnUser;
    private int mCreateFailures;
    /**
     * The error of the last failed init, null after a successful one.
     */
    private GnException mInitError;

    private IxdavanSdkInitializer() {
    }

    public static IxdavanSdkInitializer getInstance() {
        return INSTANCE;
    }

    /** @return the user made by a successful init, else null. */
    public static GnUser getGnUser() {
        synchronized (INSTANCE) {
            return INSTANCE.mGnUser;
        }
    }

    /**
     * Initializes the SDK when that has not been done yet and returns its user.
     *
     * @param context the context the SDK is started from; the SDK itself runs on the app's context
     * @return the user made by a successful init
     * @throws GnException the error of the init, when it failed
     */
    public static GnUser getGnUser(Context context) throws GnException {
        synchronized (INSTANCE) {
            INSTANCE.init();
            if (INSTANCE.mGnUser == null) {
                throw INSTANCE.mInitError != null ? INSTANCE.mInitError
                        : new GnException(0, "SDK not initialized");
            }
            return INSTANCE.mGnUser;
        }
    }

    /**
     * Initializes the SDK and creates the user once; later calls do nothing. A failed attempt is
     * only logged and is retried on the next call.
     */
    public synchronized void init() {
        if (mGnUser == null) {
            Context context = AppContext.get();
            try {
                Log.d("Initializing GnSdk");
                mGnManager = new GnManager(context, context.getString(R.string.license_string),
                        GnLicenseInputMode.kLicenseInputModeString);
                if (Config.debug) {
                    BuildInfoFragment.sEntourageVersion = GnManager.version();
                    BuildInfoFragment.sProductVersion = GnManager.productVersion();
                }
                mGnUser = createGnUser(context);
                mInitError = null;
                Log.d("GnSdk initialized");
            } catch (GnException e) {
                Log.wtf("SDK init failed", e);
                mGnManager = null;
                mInitError = e;
            }
        }
    }

    /**
     * The client id and tag depend on the region of the mobile country code; any other region
     * uses the global ones.
     */
    private static GnUser createGnUser(Context context) {
        String mcc = ConfigManager.getMcc();
        int clientId = R.string.client_id_music_global;
        int clientTag = R.string.client_tag_music_global;
        if ("460".equals(mcc) || "461".equals(mcc)) {
            clientId = R.string.client_id_music_china;
            clientTag = R.string.client_tag_music_china;
        } else if ("450".equals(mcc) || "467".equals(mcc)) {
            clientId = R.string.client_id_music_korea;
            clientTag = R.string.client_tag_music_korea;
        } else if ("440".equals(mcc)) {
            clientId = R.string.client_id_music_japan;
            clientTag = R.string.client_tag_music_japan;
        }
        return new GnUser(new GnUserStore(context), context.getString(clientId),
                context.getString(clientTag), ConfigManager.getApplicationVersion());
    }

    /**
     * Returns a new music id for the initialized user, null when init has not succeeded or the
     * music id could not be created.
     */
    @Nullable
    public synchronized IxdavanMusicId getGnMusicId() {
        IxdavanMusicId ixdavanMusicId = null;
        if (mGnUser != null) {
            try {
                GnMusicId gnMusicId = new GnMusicId(mGnUser);
                // Asks for a single best match rather than a list of candidate albums.
                gnMusicId.options().resultSingle(true);
                ixdavanMusicId = new IxdavanMusicId(gnMusicId);
            } catch (GnException e) {
                mCreateFailures++;
                Log.wtf("Could not create GnMusicId", e);
                TrackingAnalytics.getInstance().ixdavanCreateFailure(mCreateFailures);
            }
        }
        return ixdavanMusicId;
    }

    /**
     * @return true when the SDK has been initialized with its licence.
     */
    public static boolean isIxdaVanInitialized() {
        synchronized (INSTANCE) {
            return INSTANCE.mGnManager != null;
        }
    }

    /**
     * @return the version of the SDK.
     */
    public static String getVersion() {
        return GnManager.version();
    }

    /**
     * @return the product version of the SDK.
     */
    public static String getProductVersion() {
        return GnManager.productVersion();
    }

    /**
     * Marks the SDK as not initialized, so the next init() starts over.
     */
    public synchronized void ixdavanInitFailed() {
        mGnManager = null;
        mGnUser = null;
    }

    /**
     * Hands over the user a successful init would have made.
     */
    @VisibleForTesting
    synchronized void setGnUser(GnUser gnUser) {
        mGnUser = gnUser;
    }
}
