/*
 * Hosts the pending-search screen. A static entry point takes a blurred screenshot of the calling
 * activity, passes its id in the intent and starts this activity, which places a PendingFragment
 * in its content frame. Back is ignored while a search is running, and a completed search is reset
 * before leaving. When the activity is finishing, the screenshot is released by that id.
 */
package com.sonyericsson.trackid.activity.pendingsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.pendingsearch.PendingItemIdentifier;

public class PendingSearchActivity extends AppCompatActivity {

    public static void resumePendingSearchIfOngoing(Activity activity) {
        PendingItemIdentifier pendingItemIdentifier = PendingItemIdentifier.getInstance();
        if (pendingItemIdentifier.isPendingSearchOngoing()) {
            startPendingIdentification(activity);
        }
    }

    public static void startPendingIdentification(Activity activity) {
        // The screenshot is taken before the new activity covers the caller; the returned id is
        // what onDestroy later uses to release it.
        int blurId = BlurredBackgroundHolder.takeScreenshot(activity, false);
        Intent intent = new Intent(activity, PendingSearchActivity.class);
        intent.putExtra("blurId", blurId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        startPendingFragment(this);
    }

    protected static void startPendingFragment(FragmentActivity activity) {
        Fragment fragment = new PendingFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace, rather than add, keeps a single fragment in the frame even if one was restored
        // with the activity.
        transaction.replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        PendingItemIdentifier pendingItemIdentifier = PendingItemIdentifier
                .getInstance();
        // A completed search is reset before the normal back handling; a running one swallows the
        // press; any other state just goes back.
        if (pendingItemIdentifier.isPendingSearchCompleted()) {
            pendingItemIdentifier.reset();
        } else if (pendingItemIdentifier.isPendingSearchOngoing()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when finishing, so a recreation such as a configuration change keeps the
        // screenshot.
        if (isFinishing()) {
            BlurredBackgroundHolder.release(getBlurId());
        }
    }

    protected int getBlurId() {
        // Defaults to -1 when there is no intent or the extra is missing.
        int blurId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            blurId = intent.getIntExtra("blurId", -1);
        }
        return blurId;
    }
}
