package com.sonyericsson.trackid.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper for all permissions.
 */
public class Permissions {

    /**
     * Map for all current permissions requests.
     */
    private static SparseArray<Listener> sListeners = new SparseArray<>();

    private Permissions() {
        // Prevent to create instance of it
    }

    /**
     * Get if a permission has been granted, i.e. application was installed on a device with
     * lesser OS version than M or app already have user granted the permission.
     *
     * @param permission The permission to verify.
     * @return Boolean of results.
     */
    public static boolean check(Permission permission) {
        boolean permissionGranted = true;
        // Permissions are only granted at run time from API 23. Below that, install-time
        // permissions count as granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] neededPermissions = {permission.getValue()};
            for (int i = 0; i < neededPermissions.length; i++) {
                Context context = AppContext.get();
                if (context.checkSelfPermission(neededPermissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }
        return permissionGranted;
    }

    /**
     * Request a required permission
     *
     * @param activity The calling activity
     * @param permission The permission to request access to
     * @param listener   Invoked with the result of the request
     */
    public static void request(Activity activity, Permission permission, Listener listener) {
        // There is one listener per permission, keyed by ordinal. A second request before the
        // result arrives replaces the first listener, which is then never called.
        sListeners.put(permission.ordinal(), listener);
        request(activity, permission);
    }

    /**
     * Request a required permission and trigger calling Activity onRequestPermissionsResult()
     *
     * @param activity The calling activity
     * @param permission The permission to request access to
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void request(Activity activity, Permission permission) {
        // Below API 23 nothing is requested and no result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] neededPermissions = {permission.getValue()};
            Log.d("request permissions " + Arrays.toString(neededPermissions));
            int[] currentGrantResult = new int[neededPermissions.length];
            ArrayList<String> nonGrantedPermissions = new ArrayList<>();
            for (int i = 0; i < neededPermissions.length; i++) {
                currentGrantResult[i] = activity.checkSelfPermission(neededPermissions[i]);
                if (currentGrantResult[i] != PackageManager.PERMISSION_GRANTED) {
                    nonGrantedPermissions.add(neededPermissions[i]);
                }
            }

            // We don't need to continue if permissions have already been granted
            if (nonGrantedPermissions.size() == 0) {
                Log.d("permissions already granted ");
                // An already granted permission goes through the activity's own result callback,
                // so PermissionsState handles it the same way as after a system prompt.
                activity.onRequestPermissionsResult(permission.ordinal(), neededPermissions,
                        currentGrantResult);
            } else {
                final String[] requestPermissions = nonGrantedPermissions.toArray(new String[nonGrantedPermissions.size()]);
                // The explanation dialog is shown only for LOCATION, after an earlier denial that
                // still allows a rationale. The request is made whatever result the dialog
                // reports.
                if (permission.equals(Permission.LOCATION) &&
                        activity.shouldShowRequestPermissionRationale(nonGrantedPermissions.get(0))) {
                    PermissionsDialog.showPreDialog(activity, Permission.LOCATION, new PermissionsDialog.Listener() {
                        @Override
                        public void onResult(Permission permission, int result) {
                            activity.requestPermissions(requestPermissions, permission.ordinal());
                        }
                    });
                } else {
                    // The ordinal is the request code that PermissionsState maps back to the
                    // permission.
                    activity.requestPermissions(requestPermissions, permission.ordinal());
                }

            }
        }
    }

    /**
     * Notify the listener of a permission request about its result
     *
     * @param permission The permission request that was answered
     * @param allGranted If the permission was granted
     */
    public static void notify(Permission permission, boolean allGranted) {
        // Listeners are one-shot. Without a stored listener the result is dropped.
        Listener listener = sListeners.get(permission.ordinal());
        if (listener != null) {
            listener.onResult(allGranted);
            sListeners.delete(permission.ordinal());
        }
    }

    /**
     * Invoked with the result of a permission request
     */
    public interface Listener {

        void onResult(boolean granted);
    }
}
