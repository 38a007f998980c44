package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.sonyericsson.trackid.activity.networkfailure.NetworkFailureActivity;
import com.sonyericsson.trackid.appstart.versionverification.VersionVerifier;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.PermissionsState;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;

/**
 * Base of the app's activities. Runs the version verification (service closed, forced update,
 * beta message) on every resume, keeps the resumed state and the permission state, and sends the
 * analytics screen view.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code used when the network failure screen is started from a failed load.
     */
    private static final int REQUEST_CODE_NETWORK_FAILURE = 1000;

    /**
     * True between onResume and onPause.
     */
    protected boolean mIsResumed;

    protected PermissionsState mPermissionsState;

    /**
     * While null, no screen view is sent.
     */
    private String mGoogleAnalyticsScreenName;

    /**
     * Starts an activity with the given extras. From an activity it is started for result with
     * the request code, otherwise as a new task.
     *
     * @param context the calling context.
     * @param args the extras, may be null.
     * @param activityClass the activity to start.
     * @param requestCode the request code.
     */
    public static void start(Context context, Bundle args, Class<?> activityClass, int requestCode) {
        Intent intent = new Intent(context, activityClass);
        if (args != null) {
            intent.putExtras(args);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the network failure screen. Retry there recreates the calling activity, any other way
     * back finishes it.
     *
     * @param activity the activity whose content failed to load.
     */
    public static void launchNetworkFailureActivity(Activity activity) {
        NetworkFailureActivity.startActivityForResult(activity, REQUEST_CODE_NETWORK_FAILURE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionsState = new PermissionsState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleAnalyticsScreenName != null) {
            GoogleAnalyticsTracker.getInstance().trackScreenView(mGoogleAnalyticsScreenName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        VersionVerifier.start(this);
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made through Permissions use a Permission ordinal as request code.
        if (requestCode >= 0 && requestCode < Permission.values().length) {
            mPermissionsState.handlePermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NETWORK_FAILURE) {
            if (resultCode == NetworkFailureActivity.RETRY_LOAD_AGAIN) {
                recreate();
            } else {
                finish();
            }
        }
    }

    /**
     * @return true between onResume and onPause.
     */
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * Sets the screen name sent to analytics each time the activity starts.
     *
     * @param googleAnalyticsScreenName the screen name.
     */
    protected void setGoogleAnalyticsScreenName(String googleAnalyticsScreenName) {
        mGoogleAnalyticsScreenName = googleAnalyticsScreenName;
    }
}
