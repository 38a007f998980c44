package com.sonyericsson.trackid.permissions;

/**
 * Listener for permissions explained dialog results
 */
public interface PermissionsExplainedResultListener {
    /**
     * Will be called when dialog is closed if requested for result
     *
     * @param requestCode - same as call to showPreDialog or showPostDialog was made with
     * @param dialogResult - one of the following values:
     * PermissionsExplainedDialog.SOMC_TRACKID_DIALOG_RESULT_OK,
     * PermissionsExplainedDialog.SOMC_TRACKID_DIALOG_RESULT_CONTINUE,
     * PermissionsExplainedDialog.SOMC_TRACKID_DIALOG_RESULT_CANCEL
     */
    void onPermissionsExplainedResult(int requestCode, int dialogResult);
}
