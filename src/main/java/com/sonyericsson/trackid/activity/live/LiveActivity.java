/*
 * Hosts LiveFragment in its own screen, opened through startLiveActivity only when the network is
 * online; otherwise a no-network toast is shown and nothing is launched. onCreate keeps the screen
 * on, adds the home link to the action bar and adds the fragment only when the fragment manager
 * does not already hold one. Start reports to LiveAnalytics, pause and resume call Tracking, and
 * the home item routes to MainActivity.
 */
package com.sonyericsson.trackid.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.WindowManager;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.activity.utils.ActivityUtils;
import com.sonyericsson.trackid.ads.FanMemLeakFixActivityProxy;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Activity hosting the live fragment.
 */
public class LiveActivity extends FragmentActivity {

    private LiveFragment fragment;

    /**
     * Starts a live activity as long as there is a network connection.
     */
    public static void startLiveActivity() {
        boolean isOnline = NetworkMonitor.getInstance().isOnline();
        Context context = AppContext.get();
        if (isOnline) {
            Intent intent = new Intent(context, LiveActivity.class);
            // Launched through FanMemLeakFixActivityProxy rather than a direct startActivity call
            // on the context.
            FanMemLeakFixActivityProxy.startActivityMemorySafe(intent);
        } else {
            ViewUtils.showShortToast(context, R.string.no_network);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LiveAnalytics.activityStarted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityUtils.setupActionBarLinkToHome(this);

        final FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the previous fragment into
        // content_frame, so a new one is created only on first launch.
        fragment = (LiveFragment)fm.findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = new LiveFragment();
            fm.beginTransaction().replace(R.id.content_frame, fragment, LiveFragment.TAG).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Tracking.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracking.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up/home goes to the home screen (MainActivity) instead of finishing this
                    // activity.
                    MainActivity.onGoToHomeActivitySelected(this);
                    return true;
                default:
                    break;
            }
        }
        // Other items, and a null item, are left unhandled here.
        return false;
    }
}
