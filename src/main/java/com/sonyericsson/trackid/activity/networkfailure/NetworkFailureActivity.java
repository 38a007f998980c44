/*
 * Shows a network-failure screen that a caller opens for a result, and reports back when the user
 * asks to retry. The retry button checks connectivity first. While offline it only shows a
 * connection-error toast and the screen stays open. Once online it sets RETRY_LOAD_AGAIN as the
 * result and finishes, so the caller's onActivityResult can reload. The home button sends the user
 * to the home activity instead.
 */
package com.sonyericsson.trackid.activity.networkfailure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Activity for when network failure occurs.
 */
public class NetworkFailureActivity extends BaseActivity {

    /** Result code set when loading should be retried. */
    public static final int RETRY_LOAD_AGAIN = 10;

    /**
     * Starts the NetworkFailureActivity for result.
     * @param origin The originating activity to start the activity from.
     * @param requestCode The code to check for.
     */
    public static void startActivityForResult(Activity origin, int requestCode) {
        // A null origin is ignored, so no activity starts and no transition runs.
        if (origin != null) {
            Intent mainIntent = new Intent(origin, NetworkFailureActivity.class);
            origin.startActivityForResult(mainIntent, requestCode);
            // The fade transition replaces the default animation; it is called right after
            // startActivityForResult so that it applies to this start.
            origin.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_failure);
        setGoogleAnalyticsScreenName("Network failure");
        setupRetryButton();
    }

    private void setupRetryButton() {
        Button retryButton = Find.view(this, R.id.network_failure_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkMonitor.getInstance().isOnline()) {
                    Toast.makeText(NetworkFailureActivity.this, getString(R.string.connection_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Leaving any other way, such as pressing back, keeps the default
                    // RESULT_CANCELED, so callers should treat only this code as a retry request.
                    setResult(RETRY_LOAD_AGAIN);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            MainActivity.onGoToHomeActivitySelected(this);
        }
        // Returns true for every item, so all menu selections count as consumed, not only home.
        return true;
    }
}
