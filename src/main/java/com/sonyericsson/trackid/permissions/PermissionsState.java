package com.sonyericsson.trackid.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.velnenor.trackidcommon.util.Log;

/**
 * Class that should be called to handle permissions in an Activity. It handles permissions callbacks
 * and it stores permission state.
 * permissionsState.checkPermissionsOnResume()  <-- should be called on Activity.onResume()
 * permissionsState.handlePermissionsResult()   <-- should be called on Activity.onRequestPermissionsResult()
 *
 */
public class PermissionsState implements PermissionsDialog.Listener {
    private Activity mActivity;
    /**
     * Starts true so the first resume always runs the check.
     */
    private boolean mCheckPermissionOnNextResume = true;

    /**
     * Creates state for permissions.
     * @param activity Activity handling the permissions.
     */
    public PermissionsState(Activity activity) {
        mActivity = activity;
    }

    /**
     * Check if permission should be checked again in onResume. Resets the flag.
     * @return True if permissions should be checked on this resume.
     */
    public boolean checkPermissionsOnResume() {
        // One-shot: returns true once, then false until a CONTINUE from the post-request dialog
        // sets it again.
        boolean res = mCheckPermissionOnNextResume;
        mCheckPermissionOnNextResume = false;
        return res;
    }

    /**
     * requestCode must be a Permission ordinal, as Permissions.request sends; any other value
     * throws. An empty results array counts as all granted.
     */
    public void handlePermissionsResult(int requestCode, int[] results) {
        Log.d("handlePermissionsResult requestCode " + requestCode);
        boolean allPermissionsGranted = true;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }
        Permission permission = Permission.values()[requestCode];

        // For Mic a denied permission leads the user to the app settings
        if (permission.equals(Permission.RECORD_AUDIO) && allPermissionsGranted == false) {
            // The settings dialog is shown in addition to the denial reaching analytics and the
            // listener, not instead of it.
            PermissionsDialog.showPostDialog(mActivity, permission, this);
        }
        PermissionAnalytics.track(permission, allPermissionsGranted);
        Permissions.notify(permission, allPermissionsGranted);
    }

    @Override
    public void onResult(Permission originalPermission, int result) {
        Log.d("onPermissionsExplainedResult " + originalPermission + " " + result);
        switch (originalPermission) {
            case RECORD_AUDIO:
                if (result == PermissionsDialog.SOMC_TRACKID_DIALOG_RESULT_CONTINUE) {
                    // The user went to settings, so the permission may have changed by the time
                    // the activity resumes.
                    mCheckPermissionOnNextResume = true;
                }
                break;

            default:
                Log.d("Unhandled requestCode " + originalPermission);
                break;
        }
    }
}
