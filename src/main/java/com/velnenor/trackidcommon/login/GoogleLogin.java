/*
 * Manages Google sign-in state, kept in Settings as the account email and a logged-in flag. login
 * launches the sign-in screen through ActivityForResultProxy, and loginActivityResult records the
 * email on success. verifyLogin and getIdToken call GoogleSilentSignIn off the main thread and log
 * the user out only when the failure is reported as not recoverable. logout clears the settings on
 * the UI thread and signs out of Google on a separate worker thread.
 */
package com.velnenor.trackidcommon.login;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 * Utility for the Google login.
 */
public class GoogleLogin {

    public interface Listener {
        void onLoginComplete(boolean success, boolean cancelled);
    }

    /**
     * The listener is called from loginActivityResult once the sign-in activity returns.
     */
    public static void login(final Listener listener) {
        Intent signInIntent = getSignInIntent();
        ActivityForResultProxy.startActivityForResult(signInIntent,
                new ActivityForResultProxy.Listener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        loginActivityResult(listener, resultCode, data);
                    }
                });
    }

    public static void verifyLogin(final Listener listener) {
        // Must be called on the main thread. The silent check runs on a new thread, and the result
        // is posted back, so the listener always runs on the UI thread.
        ThreadUtils.raiseExceptionIfNotMainThread();
        final String accountName = Settings.getString("account-user-name");
        Thread t = new Thread() {
            @Override
            public void run() {
                // Acts as an out-parameter: GoogleSilentSignIn sets it to true when the failure is
                // recoverable.
                final ParameterHolder<Boolean> recoverableError = new ParameterHolder<>(false);
                final boolean verified = GoogleSilentSignIn.verifyLogin(accountName, recoverableError);
                // A recoverable failure keeps the stored login, even though the listener still
                // receives success false.
                if (!verified && !recoverableError.get()) {
                    logout();
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A silent check is never a user cancellation, so cancelled is always
                        // false.
                        listener.onLoginComplete(verified, false);
                    }
                });
            }
        };
        t.start();
    }

    public static boolean isLoggedIn() {
        return Settings.getBool("google-login-status");
    }

    public static void setLoggedIn(boolean loggedIn) {
        Settings.setBool("google-login-status", loggedIn);
        Login.applyAnalyticsLoginType();
    }

    public static void logout() {
        Log.v("log out");
        // Nothing happens when the flag is already false, so repeated calls do not clear settings
        // or sign out of Google again.
        if (!isLoggedIn()) {
            return;
        }
        // The settings reset runs on the UI thread and the Google sign-out runs on a worker
        // thread, with no ordering between the two.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Settings.setString("account-user-name", null);
                setLoggedIn(false);
                UserApiManager.invalidateUserApis();
            }
        });
        Thread t = new Thread() {
            @Override
            public void run() {
                GoogleSilentSignIn.logout();
            }
        };
        t.start();
    }

    public static String getIdToken() {
        // The class lock serialises concurrent token fetches; callers must be off the main thread
        // or raiseExceptionIfMainThread throws.
        synchronized (GoogleLogin.class) {
            Log.v("getToken");
            ThreadUtils.raiseExceptionIfMainThread();
            final ParameterHolder<Boolean> recoverableError = new ParameterHolder<>(false);
            String token = GoogleSilentSignIn.getToken(recoverableError);
            // After a non-recoverable failure the user is logged out, and the caller still
            // receives null.
            if (token == null && !recoverableError.get()) {
                Log.v("token null and not recoverable error - log out");
                logout();
            }
            return token;
        }
    }

    private static void loginActivityResult(Listener listener, int resultCode, Intent data) {
        Log.d("loginActivityResult " + resultCode);
        String account = null;
        boolean cancelled = false;
        // Null data leaves the account null, so the listener gets success false and cancelled
        // false.
        if (data != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Status status = result.getStatus();
            Log.d("loginActivityResult:success: " + status.isSuccess());
            Log.d("loginActivityResult:getStatus(): " + status.getStatus());
            Log.d("loginActivityResult:getStatusMessage(): " + status.getStatusMessage());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    account = acct.getEmail();
                    // Only a non-empty email stores the account and sets the flag, so a successful
                    // result without an email still counts as a failure.
                    if (!TextUtils.isEmpty(account)) {
                        Settings.setString("account-user-name", account);
                        setLoggedIn(true);
                    }
                }
            } else {
                // 12501: sign-in cancelled by the user
                if (status.getStatusCode() == 12501) {
                    cancelled = true;
                }
            }
        }
        // Success is derived only from the stored email; for example, a failure with any status
        // other than 12501 reports false and false.
        boolean success = !TextUtils.isEmpty(account);
        if (listener != null) {
            listener.onLoginComplete(success, cancelled);
        }
    }

    private static Intent getSignInIntent() {
        // The requested email is what gets stored as the account name.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope("profile"))
                .requestEmail()
                .build();

        // The client is built only to produce the sign-in intent; this code never connects it.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(AppContext.get())
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        return signInIntent;
    }

}
