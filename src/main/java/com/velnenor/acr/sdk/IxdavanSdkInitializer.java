package com.velnenor.acr.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnLicenseInputMode;
import com.ixdavan.gnsdk.GnManager;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.ixdavan.acr.R;
import com.velnenor.trackidcommon.util.Log;

/**
 * The Class IxdavanSdkInitializer is responsible for initializing the Ixdavan SDK with its licence and creating users.
 */
public class IxdavanSdkInitializer {
    private static final String TAG = IxdavanSdkInitializer.class.getSimpleName();
    /**
     * Null until a GnManager is built; it also serves as the initialized flag.
     */
    private static GnManager sGnManager = null;
    private static String sVersion = "";
    private static String sProductVersion = "";

    /**
     * Initializes the SDK once; later calls do nothing.
     *
     * @param context the context
     */
    public static synchronized void initSdk(Context context) {
        // Only a successful construction sets the manager, so a failed attempt is retried on the
        // next call.
        if (sGnManager == null) {
            String license_data = context.getString(R.string.license_string);
            try {
                Log.i(TAG, "Initializing GnSdk");
                sGnManager = new GnManager(context, license_data, GnLicenseInputMode.kLicenseInputModeString);
                // Versions are read only once the manager exists and stay empty strings if
                // initialization failed.
                sVersion = GnManager.version();
                sProductVersion = GnManager.productVersion();
                Log.i(TAG, "GnSdk initialized");
            } catch (Throwable e) {
                Log.wtf(TAG, "Error when initializing GnSdk", e);
            }
        }
    }

    /**
     * Gets the gn user for the correct client.
     *
     * @param context the context
     * @return the user
     * @throws GnException the Gn exception if the user could not be registered.
     */
    public static synchronized GnUser getGnUser(Context context) throws GnException {
        // Initialization is attempted first, but the user is built even if it failed.
        initSdk(context);
        String clientId;
        String clientTag;

        // GLOBAL and any region without its own case use the global client id and tag.
        switch (Utils.getClientRegion(context)) {
        case KOREA:
            clientId = context.getString(R.string.client_id_music_korea);
            clientTag = context.getString(R.string.client_tag_music_korea);
            break;
        case JAPAN:
            clientId = context.getString(R.string.client_id_music_japan);
            clientTag = context.getString(R.string.client_tag_music_japan);
            break;
        case CHINA:
            clientId = context.getString(R.string.client_id_music_china);
            clientTag = context.getString(R.string.client_tag_music_china);
            break;
        case GLOBAL:
            clientId = context.getString(R.string.client_id_music_global);
            clientTag = context.getString(R.string.client_tag_music_global);
            break;
        default:
            clientId = context.getString(R.string.client_id_music_global);
            clientTag = context.getString(R.string.client_tag_music_global);
            break;
        }

        String version;
        try {
            // The app's own version name goes into the user; if the package is not found,
            // "UNKNOWN" is used.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "UNKNOWN";
            Log.wtf("No version available for the application. Will use UNKNOWN as version.", e);
        }

        // A new user store and user are built on every call; nothing is cached here.
        GnUserStore gnUserStore = new GnUserStore(context);
        return new GnUser(gnUserStore, clientId, clientTag, version);
    }

    /**
     * Checks if Ixdavan is initialized.
     *
     * @return true, if Ixdavan is initialized correctly, false otherwise
     */
    public static boolean isIxdaVanInitialized() {
        return sGnManager != null;
    }

    /**
     * Gets the version of the Ixdavan SDK.
     *
     * @return the version
     */
    public static String getVersion() {
        return sVersion;
    }

    /**
     * Gets the product version of the Ixdavan SDK.
     *
     * @return the product version
     */
    public static String getProductVersion() {
        return sProductVersion;
    }

}
