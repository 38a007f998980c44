package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.activity.onboarding.OnBoardingActivity;
import com.sonyericsson.trackid.appstart.AppStartStrategies;
import com.sonyericsson.trackid.appstart.AppStartStrategy;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;

/**
 * This is the default handler of application start parameters.
 *
 * <p>
 * Depending on how this activity is started it will either execute the matching app start
 * strategy right away or show the OnBoarding screen if the legal disclaimer hasn't been
 * accepted before.
 * </p>
 *
 * <p>
 * upon start the check for the legal disclaimer happens.
 * if the disclaimer is accepted, we move directly to the target screen.
 * else, we show the on boarding screen and act on its result code.
 * </p>
 */

public class WidgetHandlerActivity extends Activity {

    private AppStartStrategy mStartStrategy;

    /**
     * Both onStart (on return from onboarding) and onActivityResult can call launchTargetActivity,
     * so this flag keeps the start strategy executing only once per instance.
     */
    private boolean mHasLaunchedTargetActivity;

    @Override
    protected void onPause() {
        // mStartStrategy stays null until launchTargetActivity has run, which never happens while
        // the disclaimer is still pending.
        if (mStartStrategy != null) {
            mStartStrategy.pause();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.setLong(Settings.Feature.USER_ENTER_APP_TIMESTAMP_MS, System.currentTimeMillis());
        AppStartStrategies.initialize();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationInitializer.start();
        boolean legalDisclaimerAccepted =
                ApplicationInitializer.getInstance().isLegalDisclaimerAccepted();

        if (legalDisclaimerAccepted) {
            launchTargetActivity();
            finish();
        } else {
            Intent disclaimerIntent = new Intent(this, OnBoardingActivity.class);
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(disclaimerIntent, OnBoardingActivity.REQUEST_DISCLAIMER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if (requestCode == OnBoardingActivity.REQUEST_DISCLAIMER) {
            // RESULT_FIRST_USER launches the target and 2 closes this activity; any other result
            // code leaves it open and does nothing.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                launchTargetActivity();
            } else if (resultCode == OnBoardingActivity.STATUS_NOT_APPROVED) {
                finish();
            }
        }
    }

    private void launchTargetActivity() {
        if (!mHasLaunchedTargetActivity) {
            Intent intent = getIntent();
            mStartStrategy = AppStartStrategies.get(intent);
            mStartStrategy.execute(this, intent);
            Log.d("App start strategy used '" + mStartStrategy + "'");
        }
        mHasLaunchedTargetActivity = true;
    }
}
