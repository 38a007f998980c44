package com.sonyericsson.trackid.spotify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;

/**
 * This class validates the Spotify client against application version code.
 */
public class SpotifyClientValidator {

    private static final String TAG = SpotifyClientValidator.class.getSimpleName();
    private static final String SHARED_PREFS_VERSION_CODE = "version code";
    private int mSavedVersionCode;
    private final Context mContext;

    /**
     * @param context the application context.
     */
    public SpotifyClientValidator(final Context context) {
        mContext = context;
        mSavedVersionCode = Settings.getSharedPrefsInt(context, SHARED_PREFS_VERSION_CODE);
    }

    /**
     * Checks if the Spotify client needs to be updated or not.
     * @return true if the current version code is newer than the saved one.
     */
    public boolean isClientStateValid() {
        int currentVersionCode = getApplicationVersionCode();
        return currentVersionCode > mSavedVersionCode;
    }

    /**
     * Sets the logged in status to invalid by storing the current version code.
     * The version code will be checked on isClientStateValid() to return correct status.
     */
    public void setClientNotValid() {
        mSavedVersionCode = getApplicationVersionCode();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void ... params) {
                Settings.setSharedPrefsInt(mContext, SHARED_PREFS_VERSION_CODE, mSavedVersionCode);
                return null;
            }
        }.execute();
    }

    private int getApplicationVersionCode() {
        int versionCode = 0;
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "VersionCode Error: " + e);
        }
        return versionCode;
    }
}
