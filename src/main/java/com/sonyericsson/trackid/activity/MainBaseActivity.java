/*
 * Base class for the home screen that controls the tracking button. onCreate stores the latest
 * created instance in a static field, initialises tracking and starts three data migrations.
 * onResume either starts tracking automatically or shows the button. The static show and hide
 * methods let other code reach the button without holding an activity reference.
 */
package com.sonyericsson.trackid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.dbmigration.v3.TrackID3HistoryMigration;
import com.sonyericsson.trackid.dbmigration.v4.HistoryMigration;
import com.sonyericsson.trackid.dbmigration.v4.PendingSearchMigration;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.util.Log;

/**
 * Main activity class, containing code for the tracking button.
 */
public class MainBaseActivity extends BaseActivity {
    /**
     * The last instance whose onCreate ran. The static button methods look up the button in it and
     * do nothing while it is null.
     */
    private static AppCompatActivity sActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        Tracking.init();
        PendingSearchMigration.getInstance().start();
        HistoryMigration.getInstance().start();
        TrackID3HistoryMigration.getInstance().start();
    }

    @Override
    public void onResume() {
        super.onResume();
        long start = Log.performanceEnter();

        // Auto-start needs both the tracking setting and a passing permission check on resume; if
        // either fails, the button is shown instead.
        if (Tracking.shouldAutoStart() && mPermissionsState.checkPermissionsOnResume()) {
            TrackingActivity.startTracking(this);
        } else {
            showTrackingButton();
        }

        Log.performanceExit(start);
    }

    /**
     * Hides the tracking button in the main activity.
     */
    public static void hideTrackingButton() {
        if (sActivity != null) {
            AnimatedButton button = (AnimatedButton) Find.view(sActivity, R.id.tracking_button);
            if (button != null) {
                button.hide();
            }
        }
    }

    /**
     * Shows the tracking button in the main activity.
     */
    public static void showTrackingButton() {
        if (sActivity != null) {
            AnimatedButton button = (AnimatedButton) Find.view(sActivity, R.id.tracking_button);
            if (button != null) {
                button.show();
            }
        }
    }
}
