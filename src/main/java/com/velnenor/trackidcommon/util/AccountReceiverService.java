/*
 * Runs when started as an intent service and, on its worker thread, checks whether the app still
 * records an SEN login while the device has no account of the SEN account type. If so, it deletes
 * every stored preference tied to SonyIdAuth and writes the login flag as false. It writes that
 * flag directly rather than through SENHelper.setLoggedOut, so SENHelper's in-memory credentials
 * and listeners are left untouched.
 */
package com.velnenor.trackidcommon.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnenor.trackidcommon.AuthenticationManager;

import java.util.Map;
import java.util.Set;

public class AccountReceiverService extends IntentService {

    /**
     * The string names the worker thread on which the intent service handles each intent.
     */
    public AccountReceiverService() {
        super("TID-AccountReceiverService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = AppContext.get();
        AccountManager am = AccountManager.get(context);
        boolean senIsLoggedIn = SENHelper.isLoggedIn();

        // Nothing is checked while logged out, and a null AccountManager skips the check.
        if (am != null && senIsLoggedIn) {

            Account[] accounts = am.getAccountsByType("com.sony.snei.np.android.account");

            // The SEN account was removed from the device while still logged in here
            if (accounts == null || accounts.length == 0) {
                clearAuthTokenData(AuthenticationManager.AuthenticationMethod.SonyIdAuth);
                Settings.setBool("sen-login-status", false);
            }
        }
    }

    /**
     * Matches by substring, so for SonyIdAuth any key containing "SonyIdAuth" anywhere is removed;
     * empty keys are skipped and a null map removes nothing.
     */
    private void clearAuthTokenData(AuthenticationManager.AuthenticationMethod authMethod) {
        Map<String, ?> prefs = Settings.getAllPreferences();

        if (prefs != null) {

            Set<String> keys = prefs.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && key.contains(authMethod.name())) {
                    Settings.removePreference(key);
                }
            }
        }
    }
}
