/*
 * Hosts the account login screen. startActivity opens it with a fade. onCreate puts an
 * AccountSetupFragment into the content frame unless a fragment of that type is already there.
 * This check keeps the fragment that the system restores after the activity is recreated, instead
 * of stacking a second copy on top of it.
 */
package com.sonyericsson.trackid.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;

/**
 * Wrapper activity for the account setup process.
 */
public class AccountSetupActivity extends BaseActivity {

    /**
     * Used to start the activity.
     *
     * @param activity The calling activity. Can be any activity.
     */
    public static void startActivity(final Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AccountSetupActivity.class);
            // REORDER_TO_FRONT brings an existing instance of this activity forward rather than
            // creating another one on top of the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setGoogleAnalyticsScreenName("OnlineProfile");

        // getFragment returns null both when the frame is empty and when it holds a fragment of
        // another type, so either case installs a new AccountSetupFragment.
        if (getFragment() == null) {
            AccountSetupFragment fragment = AccountSetupFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, AccountSetupFragment.TAG).commit();
        }
    }

    private AccountSetupFragment getFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment instanceof AccountSetupFragment) {
            fragment = (AccountSetupFragment) fragment;
        } else {
            fragment = null;
        }

        return (AccountSetupFragment) fragment;
    }
}
