/*
 * Runs the SEN sign-in for an activity. It listens to SENHelper for ticket expiry and then starts
 * a login through one of two NPAM routes, chosen by the installed NPAM status. With INSTALLED_2 it
 * binds to NPAM and launches an authentication activity. In onActivityResult that activity's
 * result yields a ticket, which is stored before the binding is released. Otherwise it signs in
 * through a lazily created NpAccountManager and stores the returned token in a callback. Both
 * routes end by marking SENHelper logged in or out and showing a toast.
 */
package com.sonyericsson.trackid;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.sony.snei.np.android.account.NpAccountAPI;
import com.sony.snei.np.android.account.exception.AccountManagerException;
import com.sony.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sony.snei.np.android.account.oauth.InstallationStatus;
import com.sony.snei.np.android.account.oauth.InsufficientApkCapabilityException;
import com.sony.snei.np.android.account.oauth.InvalidInstanceException;
import com.sony.snei.np.android.account.oauth.MalformedApkException;
import com.sony.snei.np.android.account.oauth.NpAccountManager;
import com.sony.snei.np.android.account.oauth.OnExternalSsoEventListener;
import com.sonyericsson.trackid.activity.MainBaseActivity;
import com.sonyericsson.trackid.activity.setup.NpamVerificationTask;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.OAuthClient;
import com.velnenor.trackidcommon.util.SENHelper;

import java.io.IOException;

/**
 * Implements ServiceConnection so NPAM can report the binding made in startSENLogin. Implements
 * DialogCanceledListener so an UpdateDialogFragment shown over it can report how the user left the
 * dialog.
 */
public class SenAccountActivity extends MainBaseActivity implements SENHelper.LoggedInStatusListener,
        ServiceConnection, UpdateDialogFragment.DialogCanceledListener {
    /**
     * Passed to startActivityForResult for the NPAM authentication screen; onActivityResult
     * matches on it to read the ticket.
     */
    private static final int REQUEST_CODE_SEN_AUTH = 1;
    /**
     * Cached by getAccountManager. It stays null until first needed, or while NPAM lacks the
     * needed capability, and it is disposed in onDestroy.
     */
    private NpAccountManager mAccountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life so ticketExpired can start a login; it is
        // removed in onDestroy.
        SENHelper.getInstance().addStatusListener(this);
    }

    @Override
    public void onDestroy() {
        SENHelper.getInstance().removeStatusListener(this);
        // The null check covers activities that never used the signIn route. Clearing the field
        // stops the disposed manager from being reused.
        if (mAccountManager != null) {
            mAccountManager.dispose();
            mAccountManager = null;
        }
        super.onDestroy();
    }

    /**
     * Login state changes need no handling here.
     */
    @Override
    public void loggedStatusChanged(boolean loggedIn) {
    }

    @Override
    public void ticketExpired() {
        // An expired ticket is the only event in this class that starts a fresh login.
        startSENLogin();
    }

   private void startSENLogin() {
       GoogleAnalyticsTracker.getInstance().trackScreenView("SEN login");
        try {
            // Only INSTALLED_2 takes the bind-and-authenticate route; any other status falls to
            // the signIn route below.
            if (NpAccountManager
                    .getApkInstallationStatus(getApplicationContext()) == InstallationStatus.INSTALLED_2) {
                // Step 1: Establish a connection to NPAM.
                NpAccountAPI.INSTANCE.addServiceConnectionListener(this);
                // The listener is registered before initialize so that onServiceConnected is
                // reached. Each failure below unregisters it again.
                try {
                    NpAccountAPI.INSTANCE.initialize(this);
                } catch (AccountManagerException e) {
                    Log.w("Failed to init NPAM.", e);
                    // Initialization failed, so there is nothing to release, only the listener to
                    // remove, before marking the account logged out.
                    NpAccountAPI.INSTANCE.removeServiceConnectionListener(this);
                    SENHelper.getInstance().setLoggedOut();
                    Toast.makeText(this, R.string.setup_account_login_failed_dialog_title,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Step 2: Create an intent for authentication
                try {
                    String serviceId = "YOUR_SNEI_SERVICE_ID";
                    String serviceEntity = "urn:service-entity:np";
                    Intent intent = NpAccountIntentCreator.createIntentForAuthenticate(this,
                            serviceEntity, serviceId, null, true);
                    // The outcome arrives in onActivityResult under REQUEST_CODE_SEN_AUTH, which
                    // also releases the NPAM binding.
                    startActivityForResult(intent, REQUEST_CODE_SEN_AUTH);
                } catch (AccountManagerException e) {
                    // Unlike the initialize failure above, NPAM is initialized at this point, so
                    // it must be released as well as unregistered.
                    SENHelper.getInstance().setLoggedOut();
                    Log.w("Failed to start NPAM activity for authentication.", e);
                    NpAccountAPI.INSTANCE.removeServiceConnectionListener(this);
                    try {
                        NpAccountAPI.INSTANCE.release(this);
                    } catch (AccountManagerException releaseException) {
                        // A failed release is only logged, so the user still gets the failure
                        // toast.
                        Log.d("Failed to release NPAM instance");
                    }
                    Toast.makeText(this, R.string.setup_account_login_failed_dialog_title,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Needs both client data and an account manager. If either is null, the method
                // returns with no toast and no state change.
                OAuthClient client = SENHelper.getInstance().getNpam3ClientData();
                NpAccountManager accountManager = getAccountManager();
                if (client != null && accountManager != null) {
                    // Use signIn to get an authentication token for SEN
                    accountManager
                            .signIn(
                                    false,
                                    this,
                                    client.getClientId(),
                                    client.getClientSecret(),
                                    client.getScope(),
                                    client.getRedirectUri(),
                                    "urn:service-entity:np", null,
                                    new AccountManagerCallback<Bundle>() {
                                        @Override
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            // Starts false so that any caught exception, or a
                                            // false booleanResult, lands in the logged-out branch
                                            // of the finally block.
                                            boolean loginSuccess = false;
                                            try {
                                                Bundle bundle = future.getResult();
                                                if (bundle.getBoolean("booleanResult")) {
                                                    // The token is stored before setLoggedIn, whose
                                                    // return value decides success.
                                                    SENHelper.getInstance().storeNpam3AccessToken(
                                                            bundle.getString("V4e"));
                                                    loginSuccess = SENHelper.getInstance()
                                                            .setLoggedIn();
                                                }
                                            } catch (OperationCanceledException
                                                    | AuthenticatorException
                                                    | IOException
                                                    | SecurityException e) {
                                                Log.w("SEN login failed: " + e.getMessage());
                                            } finally {
                                                // The finally block gives each outcome one toast:
                                                // the user name on success, or a not-connected
                                                // message after clearing the login otherwise.
                                                if (loginSuccess) {
                                                    String username = SENHelper.getInstance()
                                                            .getUsername();
                                                    String txt = Res
                                                            .string(R.string.toast_accounts_login_as,
                                                                    username);
                                                    Toast.makeText(SenAccountActivity.this, txt,
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    SENHelper.getInstance().setLoggedOut();
                                                    Toast.makeText(SenAccountActivity.this,
                                                            R.string.toast_account_not_connected,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }, null);
                }
            }
        } catch (MalformedApkException | SecurityException | PackageManager.NameNotFoundException
                | InvalidInstanceException e) {
            // These failures only log: the login state is left as it was and no toast is shown,
            // unlike the inner failure paths.
            Log.w("Failed to getApkInstallationStatus: " + e.getMessage());
        }
    }

    /**
     * Creates the manager once and caches it. After an InsufficientApkCapabilityException it
     * returns null and launches the intent carried by the exception, so a later call tries again.
     */
    private NpAccountManager getAccountManager() {
        if (mAccountManager == null) {
            try {
                mAccountManager = NpAccountManager.get(AppContext.get(),
                        1,
                        new OnExternalSsoEventListener() {
                            @Override
                            public void onExternalSsoEvent(NpAccountManager.SsoEventType type, Bundle bundle) {
                                // Nothing to be done
                            }
                        }, null);
            } catch (InsufficientApkCapabilityException insuffExc) {
                // Keeps the cache empty so that the next call retries creation.
                mAccountManager = null;
                try {
                    startActivity(insuffExc.getIntent());
                } catch (ActivityNotFoundException e) {
                    // The log text names the Google Play app as the intent's target; failing to
                    // start it only logs.
                    Log.w("Failed to start Google Play app: " + insuffExc.getMessage(), insuffExc);
                }
            }
        }
        return mAccountManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("onServiceConnected " + service);
        // Runs once the NPAM binding started in the INSTALLED_2 route connects, handing this
        // activity to an NpamVerificationTask.
        new NpamVerificationTask(this, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The release at the end of this method runs for every request code, including 2 and codes
        // this class does not handle.
        if (requestCode == REQUEST_CODE_SEN_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                // acquire the authResultTicket returned from NPAM authentication activity.
                if (data != null) {
                    try {
                        // The extra holds a key, not the ticket itself; NPAM exchanges the key for
                        // the ticket bytes.
                        String authResultKey = data.getStringExtra("Eli");
                        byte[] authResultTicket = NpAccountAPI.INSTANCE.getAuthResultTicketData(authResultKey);
                        SENHelper.getInstance().storeTicket(authResultTicket);
                        // setLoggedIn reports whether the stored ticket gave a usable login; on
                        // false the login is cleared again.
                        boolean loginSuccess = SENHelper.getInstance().setLoggedIn();
                        if (loginSuccess) {
                            String username = SENHelper.getInstance().getUsername();
                            String txt = getResources().getString(R.string.toast_accounts_login_as, username);
                            Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
                        } else {
                            SENHelper.getInstance().setLoggedOut();
                            Toast.makeText(this, R.string.toast_account_not_connected, Toast.LENGTH_LONG).show();
                        }
                    } catch (AccountManagerException e) {
                        Log.d("SEN login failed");
                        SENHelper.getInstance().setLoggedOut();
                        Toast.makeText(this, R.string.toast_account_not_connected, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling only logs and leaves the login state unchanged.
                Log.d("User cancelled SEN login");
            }
        } else if (requestCode == 2) {
            // Result code 10 restarts this activity with the intent that started it; any other
            // result acts as a back press.
            if (resultCode == 10) {
                Intent i = getIntent();
                startActivity(i);
            } else {
                onBackPressed();
            }
        }
        // Release the NPAM connection.
        NpAccountAPI.INSTANCE.removeServiceConnectionListener(this);
        try {
            // Pairs with initialize in startSENLogin. A RESULT_OK with null data also reaches
            // here, without any toast or state change.
            NpAccountAPI.INSTANCE.release(this);
        } catch (AccountManagerException e) {
            Log.d("Failed to release NPAM instance");
        }
    }

    @Override
    public void onDialogCancelled(boolean currentNpamMeetsRequirements) {
        // Skips the account change when the activity is already finishing.
        if (!isFinishing()) {
            finishAndDisableAccount(currentNpamMeetsRequirements);
        }
    }

    /**
     * Sets the account logged out if the NPAM does not meet the requirements.
     *
     * @param currentNpamMeetsRequirements true if the NPAM does not need to be updated,
     * otherwise false
     */
    protected void finishAndDisableAccount(boolean currentNpamMeetsRequirements) {
        // The activity is not finished here. When the requirements are met, nothing changes at
        // all.
        if (!currentNpamMeetsRequirements) {
            SENHelper.getInstance().setLoggedOut();
            SENHelper.getInstance().removeExpirationTime();
        }
    }

}
