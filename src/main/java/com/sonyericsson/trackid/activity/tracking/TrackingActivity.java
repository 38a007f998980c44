package com.sonyericsson.trackid.activity.tracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.dialog.ServiceIsClosedErrorMessageDialog;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.tracking.Tracking;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Activity that performs track recognition.
 * <p>
 * This activity hosts the first use, tracking and no match fragments.
 * </p>
 */
public class TrackingActivity extends AppCompatActivity {

    /**
     * Request code used when this activity is started with startActivityForResult(...).
     */
    public static final int START_DISCOVER_REQUEST = 1;

    /**
     * This will activate recognition. This might lead to the activity starting or to a
     * prompt for microphone permission.
     * @param activity The current activity, used to request microphone permission and to
     * start the tracking activity.
     */
    public static void startTracking(final Activity activity) {
        // When audio search is unavailable, only the closed-service dialog is shown and no
        // permission is requested.
        if (CountryFeatureManager.getInstance().isMusicAudioSearchAvailable()) {
            if (Permissions.check(Permission.RECORD_AUDIO)) {
                startTrackingActivity(activity);
            } else {
                // Asked asynchronously. Tracking starts only when permission is granted; a denial
                // leaves the caller as it is.
                Permissions.request(activity, Permission.RECORD_AUDIO, new Permissions.Listener() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            startTrackingActivity(activity);
                        }
                    }
                });
            }
        } else {
            ServiceIsClosedErrorMessageDialog.show(activity, false);
        }
    }

    private static void startTrackingActivity(Activity activity) {
        Tracking.flagAutoStart(false);
        final boolean withBlur = true;
        // Screenshot of the calling activity, taken before the new activity covers it. Its id
        // travels in the intent and is released in onDestroy.
        int blurId = BlurredBackgroundHolder.takeScreenshot(activity, withBlur);
        Intent intent = new Intent(activity, TrackingActivity.class);
        // With NO_HISTORY the activity leaves the back stack once the user navigates away, so
        // going back does not return to it.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("blurId", blurId);
        activity.startActivityForResult(intent, START_DISCOVER_REQUEST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Defaults to true, so the first-use fragment appears only when the setting was explicitly
        // stored as false.
        if (Settings.getBool(Settings.Feature.FIRST_TRACKING_HINT_SHOWN, true)) {
            startTrackingFragment(this);
        } else {
            startFirstUseFragment(this);
        }
    }

    /**
     * Replaces current fragment with FirstUse
     * @param activity FragmentActivity
     */
    protected static void startFirstUseFragment(FragmentActivity activity) {
        Fragment fragment = new FirstUseFragment();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Replacing the single container keeps at most one of the three fragments shown.
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Replaces current fragment with Tracking
     * @param activity FragmentActivity
     */
    protected static void startTrackingFragment(FragmentActivity activity) {
        Fragment fragment = new TrackingFragment();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Replaces current fragment with NoMatch
     * @param activity FragmentActivity
     */
    protected static void startNoMatchFragment(FragmentActivity activity) {
        Fragment fragment = new NoMatchFragment();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back during recognition cancels it instead of closing. The cancel broadcast then drives
        // the close animation.
        if (Tracking.isTracking()) {
            Tracking.cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the screenshot taken in startTrackingActivity once the screen finishes; a
        // recreated screen shows it again. The id is -1 when the intent carried none.
        if (isFinishing()) {
            BlurredBackgroundHolder.release(getBlurId());
        }
    }

    private int getBlurId() {
        int blurId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            blurId = intent.getIntExtra("blurId", -1);
        }
        return blurId;
    }
}
