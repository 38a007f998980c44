package com.sonyericsson.trackid.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.sony.snei.np.android.account.NpAccountAPI;
import com.sony.snei.np.android.account.exception.AccountManagerException;
import com.sony.snei.np.android.account.oauth.InstallationStatus;
import com.sony.snei.np.android.account.oauth.MalformedApkException;
import com.sony.snei.np.android.account.oauth.NpAccountManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.UpdateDialogFragment;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;

/**
 * Class that checks for the capability and status of NPAM. It verify if
 * NPAM service is installed and check if NPAM meet the required version.
 * It also check if there is an update for NPAM.
 */
public class NpamVerificationTask implements ServiceConnection {
    private static final String TAG = NpamVerificationTask.class.getSimpleName();

    private WeakReference<Activity> mActivity = null;

    /**
     * Constructor of the NpamVerificationTask class. The verification is only
     * run when the installed NPAM is not NPAM3.
     * @param activity The activity that is used to show the requested dialog.
     * @param alreadyExecuted If flag set. The verification task will start instantly. Otherwise
     * a registration will first be made before the checking starts.
     */
    public NpamVerificationTask(Activity activity, boolean alreadyExecuted) {
        mActivity = new WeakReference<Activity>(activity);
        try {
            // Nothing runs when the installed NPAM is NPAM3. A MalformedApkException from this
            // check is only logged, so no verification starts either.
            if (NpAccountManager.getApkInstallationStatus(mActivity.get().getApplicationContext())
                    != InstallationStatus.INSTALLED_3) {
                if (!alreadyExecuted) {
                    // The listener is registered before initialize, so onServiceConnected can
                    // start the verification once the service binds.
                    NpAccountAPI.INSTANCE.addServiceConnectionListener(this);
                    try {
                        NpAccountAPI.INSTANCE.initialize(activity.getApplicationContext());
                    } catch (AccountManagerException e) {
                        Log.w("Failed to init NPAM: " + e.getMessage(), e);
                        NpAccountAPI.INSTANCE.removeServiceConnectionListener(this);
                    }
                } else {
                    //When the initialize goes through this element will not be executed.
                    new VerificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (MalformedApkException e) {
            Log.w("Failed to check NPAM3: " + e.getMessage(), e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Runs the verification as soon as NPAM is bound after initialize in the constructor.
        new VerificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        //Left empty intentionally.
    }

    /**
     * Opens the update-dialog.
     * @param activity The activity that is used to show the requested dialog.
     * @param currentNpamMeetsRequirements The current status for requirements for the dialog
     */
    private void showUpdateDialog(Activity activity, boolean currentNpamMeetsRequirements) {
        // The dialog is skipped when the activity is gone, finishing or being recreated, so no
        // fragment is committed to a window that is going away.
        if (activity != null && !activity.isFinishing()
                && !activity.isChangingConfigurations()) {
            FragmentManager fm = activity.getFragmentManager();
            UpdateDialogFragment dialog = new UpdateDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("npam_requirements_key",
                    currentNpamMeetsRequirements);
            // The flag travels as fragment arguments, so the dialog still has it if it is
            // recreated.
            dialog.setArguments(bundle);
            dialog.show(fm, TAG);
        }
    }

    /**
     * Async task handling checks for capabilities and status of NPAM.
     */
    class VerificationTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... arg) {
            Integer integer = null;
            try {
                Log.d("Checking capabilities");
                // A null result means the check failed; onPostExecute turns it into a failure
                // toast.
                integer = NpAccountAPI.INSTANCE.checkForUpdateWithCapability(6);
            } catch (AccountManagerException e) {
                if (e.getReasonCode() == -2013200382) {
                    Log.d("Failed check capabilities but a mandatory update exists");
                    // 1073741824 is 0x40000000. It passes the 0x40004000 test below and has no low
                    // bits, so the mandatory update dialog opens with requirements not met.
                    integer = 1073741824;
                } else {
                    Log.d("Failed check capabilities", e);
                }
            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Activity activity = null;
            if (mActivity != null) {
                activity = mActivity.get();
            }
            if (activity != null) {
                if (result != null) {
                    boolean isMandatoryUpdateExists = false;
                    boolean isUpdateExists = false;
                    boolean currentNpamMeetsRequirements = false;
                    boolean openUpdateDialog = false;

                    // check API Level
                    int apiLevel = result & 0xf;
                    // Only the lowest bit decides. For example, 0x3 and 0x1 pass, and 0x2 fails.
                    if (apiLevel != 0 && (apiLevel & 1) != 0) {
                        currentNpamMeetsRequirements = true;
                    }
                    if (!currentNpamMeetsRequirements) {
                        Log.d("NPAM does not meet the required API-level");
                    }

                    // check update status
                    int status = result & 0xf000f000;
                    if (status != 0) {
                        if ((status & 0x80008000) != 0) {
                            currentNpamMeetsRequirements = false;
                            Log.d("NPAM APK service has been terminated - disable SEN-account",
                                    (Throwable) null);
                        } else if ((status & 0x40004000) != 0) {
                            isMandatoryUpdateExists = true;
                            isUpdateExists = true;
                            Log.d("Mandatory update exists for NPAM APK", (Throwable) null);
                        } else if ((status & 0x20002000) != 0) {
                            isUpdateExists = true;
                            Log.d("Latest update exists for NPAM APK", (Throwable) null);
                        }
                    }
                    // An optional update alone opens no dialog while the API level is met. A
                    // terminated service sets no update flag, so it opens none either.
                    if (isMandatoryUpdateExists
                            || (!currentNpamMeetsRequirements && isUpdateExists)) {
                        openUpdateDialog = true;
                    }
                    if (openUpdateDialog) {
                        showUpdateDialog(activity, currentNpamMeetsRequirements);
                    }
                } else {
                    Toast.makeText(activity, R.string.setup_account_login_failed_dialog_title,
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after both success and failure so the listener and the NPAM instance are not
            // kept. Release needs a context, so it is skipped once the activity is gone.
            NpAccountAPI.INSTANCE.removeServiceConnectionListener(NpamVerificationTask.this);
            if (activity != null) {
                try {
                    NpAccountAPI.INSTANCE.release(activity.getApplicationContext());
                } catch (AccountManagerException e) {
                    Log.d("Failed to release NPAM instance");
                }
            }
        }
    }
}
