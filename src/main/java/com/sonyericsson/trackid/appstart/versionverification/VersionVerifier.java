/*
 * Decides, once the application is initialised, whether the activity must close because the
 * service is closed, close because an update is forced, or show a beta message once per app
 * version. start either verifies at once or registers a one-shot init listener that holds the
 * activity only weakly. The beta dialog is only added while the activity is resumed, a non-empty
 * message exists and the current version differs from the last acknowledged one.
 */
package com.sonyericsson.trackid.appstart.versionverification;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.trackid.AppRequestUpdate;
import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.velnenor.trackidcommon.ConfigManager;

import java.lang.ref.WeakReference;

/**
 * Class to verify that we have a correct version. If this verification fails the correct action to be performed is
 * also set.
 */

public class VersionVerifier {

    /**
     * Used as the fragment tag for the beta dialog.
     */
    private static final String TAG = VersionVerifier.class.getSimpleName();

    /**
     * This method will start the verification as soon the application has been initialized.
     * @param baseActivity the activity in which this should be shown
     */
    public static void start(final BaseActivity baseActivity) {
        // The pending listener keeps only a weak reference, so a waiting listener does not keep a
        // destroyed activity alive; a collected or finishing activity simply skips verification.
        final WeakReference<BaseActivity> activityReference = new WeakReference<>(
                baseActivity);
        if (ApplicationInitializer.isAppInitiated()) {
            verifyVersion(baseActivity);
        } else {
            ApplicationInitializer.Listener listener = new ApplicationInitializer.Listener() {

                @Override
                public void onInitComplete() {
                    // Removing itself first makes the listener fire only once.
                    ApplicationInitializer.getInstance().removeListener(this);
                    BaseActivity baseActivity = activityReference.get();
                    if (baseActivity != null && !baseActivity.isFinishing()) {
                        verifyVersion(baseActivity);
                    }
                }
            };
            ApplicationInitializer.getInstance().addListener(listener);

        }
    }

    private static void verifyVersion(BaseActivity baseActivity) {
        // Order matters: a closed service wins over a forced update, and both finish the activity,
        // so the beta message is never shown in those cases.
        if (AppRequestUpdate.serviceIsClosed()) {
            AppRequestUpdate.showServiceIsClosed();
            baseActivity.finish();
        } else if (AppRequestUpdate.shallForceUpdate()) {
            AppRequestUpdate.forceUpdate();
            baseActivity.finish();
        } else if (baseActivity.isActivityResumed()) {
            String lastShownVersionNumber = BetaMessageSharedPreferenceUtils.readLastShownVersion();
            String currentVersionNumber = ConfigManager.getApplicationVersion();
            String message = AppRequestUpdate.getBetaMessage();
            // For example, last shown "1.0" with current "1.1" and a message shows the dialog,
            // while last shown "1.1" skips it; with nothing stored yet it is shown whenever a
            // message exists.
            if ((lastShownVersionNumber == null || !currentVersionNumber.equals(lastShownVersionNumber))
                && !TextUtils.isEmpty(message)) {
                BetaMessageDialogFragment dialogFragment = new BetaMessageDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putString(BetaMessageDialogFragment.MESSAGE_KEY, message);
                arguments.putString(BetaMessageDialogFragment.VERSION_NAME, currentVersionNumber);
                dialogFragment.setArguments(arguments);
                FragmentTransaction transaction = baseActivity.getFragmentManager().beginTransaction();
                transaction.add(dialogFragment, TAG);
                // Allowing state loss keeps the add from throwing if the activity state was
                // already saved, at the cost of the dialog possibly being dropped.
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
