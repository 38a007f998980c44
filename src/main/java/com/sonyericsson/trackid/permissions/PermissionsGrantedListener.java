package com.sonyericsson.trackid.permissions;

/**
 * Listener for when permissions are granted
 */
public interface PermissionsGrantedListener {
    /**
     * Will be called when a requested permission has been granted
     *
     * @param requestCode - the request code that was used in the request
     */
    void onPermissionsGranted(int requestCode);
}
