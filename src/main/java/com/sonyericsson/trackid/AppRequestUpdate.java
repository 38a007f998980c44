package com.sonyericsson.trackid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.trackid.activity.ForceUpdateActivity;
import com.sonyericsson.trackid.activity.ServiceIsClosedActivity;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UpdateInfo;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

/**
 * This class keeps up and checks app update info
 *
 */
public class AppRequestUpdate {

    /**
     * isInitialized treats NOT_SET and UNEXPECTED_ERROR as not initialized. Every other state
     * counts as initialized, including FORCE_UPDATE and SERVICE_IS_CLOSED.
     */
    private enum AppUpdateResult {
        NOT_SET,
        INIT_OK,
        UPDATE_NONE,
        PROMOTE_UPDATE,
        FORCE_UPDATE,
        UNEXPECTED_ERROR,
        SERVICE_IS_CLOSED
    }

    // The fields of this class are replaced in one atomic operation.
    // So we don't need to synchronize on read & write to these fields.
    // Still we need the volatile keyword since we may need to update
    // these values from other threads.
    private static volatile AppUpdateResult sAppUpdateResult = AppUpdateResult.NOT_SET;
    private static volatile UpdateInfo sUpdateInfo;


    /**
     * @return true if init finished ok
     */
    public static boolean isInitialized() {
        Log.d("appUpdateResult " + sAppUpdateResult);
        if (sAppUpdateResult == AppUpdateResult.UNEXPECTED_ERROR
                || sAppUpdateResult == AppUpdateResult.NOT_SET) {
            return false;

        } else {
            return true;

        }
    }

    /**
     * @return true if current version has expired and shall no longer be used
     */
    public static boolean shallForceUpdate() {
        return sAppUpdateResult == AppUpdateResult.FORCE_UPDATE;
    }

    /**
     * @return true if service is closed
     */
    public static boolean serviceIsClosed() {
        return sAppUpdateResult == AppUpdateResult.SERVICE_IS_CLOSED;
    }

    /**
     * @return true if an update of the current version shall be promoted
     */
    public static boolean shallPromoteUpdate() {
        return sAppUpdateResult == AppUpdateResult.PROMOTE_UPDATE;
    }

    /**
     * @return the message to display with beta
     */
    public static String getBetaMessage() {
        // Returns null unless the last stored update info has the beta flag set. An empty beta
        // message falls back to the default resource string.
        String message = null;
        if (sUpdateInfo != null && sUpdateInfo.beta) {

            if (!TextUtils.isEmpty(sUpdateInfo.betaMessage)) {
                message = sUpdateInfo.betaMessage;

            } else {
                message = Res.string(R.string.default_beta_message);

            }
        }
        return message;
    }

    /**
     * Checks with the server if there are any in-app update information for the app version used in
     * this device. Blocking call.
     */
    public static void validateVersion() {
        // The result is set before the request. If there are no server apis, the uri is null, the
        // download fails or the action is empty, the result stays UPDATE_NONE. isInitialized then
        // reports true even though nothing was fetched.
        sAppUpdateResult = AppUpdateResult.UPDATE_NONE;

        UpdateInfo updateInfo = null;
        ServerApis apis = ServerApiManager.getServerApis();
        if (apis != null) {
            Uri uri = apis.getUri(
                    "application/com.sony.acr.update+json",
                    "platform", ConfigManager.getApplicationPlatform(),
                    "applicationId", ConfigManager.getTrackIdPackageName(),
                    "applicationVersion", ConfigManager.getApplicationVersion(),
                    "platformVersion", ConfigManager.getApplicationPlatformVersion(),
                    "model", ConfigManager.getDeviceModel(),
                    "manufacturer", ConfigManager.getDeviceManafacturer(),
                    "cc", ConfigManager.getCountryCode(),
                    "lang", ConfigManager.getUserLanguage());
            if (uri != null) {
                String url = uri.toString();
                // Blocks the calling thread until the download returns. ApplicationInitializer
                // calls this from its worker thread.
                updateInfo = VolleyDownloader.getObjectAndBlock(url, UpdateInfo.class);
            }
        }

        // sUpdateInfo is only replaced when the response carries an action. A failed call
        // therefore keeps the beta info from an earlier successful call.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.action)) {
            Log.d("updateInfo.action" + updateInfo.action);
            // Actions match case-insensitively. A non-empty action that matches none of these
            // becomes INIT_OK.
            if ("promoteUpdate".equalsIgnoreCase(updateInfo.action)) {
                sAppUpdateResult = AppUpdateResult.PROMOTE_UPDATE;

            } else if ("forceUpdate".equalsIgnoreCase(updateInfo.action)) {
                sAppUpdateResult = AppUpdateResult.FORCE_UPDATE;

            } else if ("displayClosed".equalsIgnoreCase(updateInfo.action)) {
                sAppUpdateResult = AppUpdateResult.SERVICE_IS_CLOSED;
            }

            // only change the result if indeed updateInfo contained some info
            if (sAppUpdateResult == AppUpdateResult.UPDATE_NONE) {
                sAppUpdateResult = AppUpdateResult.INIT_OK;
            }
            sUpdateInfo = updateInfo;
        }
    }

    /**
     * Opens the forced update activity.
     */
    public static void forceUpdate() {
        Context context = AppContext.get();
        ForceUpdateActivity.startActivity(context);
    }

    /**
     * Opens the service closed activity.
     */
    public static void showServiceIsClosed() {
        ServiceIsClosedActivity.start();
    }

}
