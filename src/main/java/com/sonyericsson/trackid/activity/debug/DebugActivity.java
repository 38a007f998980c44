package com.sonyericsson.trackid.activity.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.util.RestartTrackIdAppActivity;

/**
 * Hosts the {@link DebugFragment}. When a changed preference only takes effect after a restart,
 * the application is restarted as the user leaves this screen.
 */
public class DebugActivity extends BaseActivity {

    private boolean mNeedsRestart;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DebugFragment())
                    .commit();
        }
    }

    /**
     * Called by the fragment when a change needs a restart of the application.
     */
    public void needsRestart() {
        mNeedsRestart = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mNeedsRestart) {
            RestartTrackIdAppActivity.restartTrackIdApp();
        }
    }
}
