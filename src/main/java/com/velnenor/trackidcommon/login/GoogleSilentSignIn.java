package com.velnenor.trackidcommon.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ParameterHolder;

/**
 * With this class it is possible to quickly either:
 * <ul>
 * <li>check if a User is logged in Google, and with which account
 * <li>retrieve the Data for a logged in User like Token, Email Address
 * </ul>
 * without any popup with the help of silent sign in
 */
class GoogleSilentSignIn {

    /**
     * Passed to requestIdToken in both option sets, so every ID token is requested for this server
     * client id.
     */
    private final static String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID";

    /**
     * Performs a quick verification to check if the user is logged in or not and with which email.
     * The whole function works with the help of silent sign in so no popup is showed.
     *
     * @param emailAddress The email address that is checked if it is the currently logged in
     * @param isError      a parameter holder to hold true if there is an error or false otherwise
     * @return true if the user is logged in on Google with this account, or false otherwise
     */
    static boolean verifyLogin(String emailAddress, ParameterHolder<Boolean> isError) {
        // Blocks in blockingConnect and await, so call this off the main thread. isError starts
        // true so every early exit reports an error unless a helper or the success path clears it.
        boolean isLoggedIn = false;
        isError.set(true);

        // Create the GoogleSignInOptions for a normal login
        GoogleSignInOptions signInOptions = createStandardLoginOptions();

        // Get GoogleApiClient
        GoogleApiClient googleApiClient = getGoogleApiClient(signInOptions, isError);

        // A null client means the connection failed; isError then holds what getGoogleApiClient
        // decided.
        if (googleApiClient != null) {
            // Get currentSignIn if any
            GoogleSignInAccount signInAccount = getSignInAccount(googleApiClient, isError);

            if (signInAccount != null) {
                String googleEmail = signInAccount.getEmail();

                // Then compare with email address
                if (!TextUtils.isEmpty(googleEmail) && !TextUtils.isEmpty(emailAddress)) {
                    // The match ignores case. An empty email on either side gives false, but it is
                    // still not an error.
                    isLoggedIn = googleEmail.compareToIgnoreCase(emailAddress) == 0;
                }
                isError.set(false);
            }

            // Disconnect googleApiClient
            googleApiClient.disconnect();
        }
        return isLoggedIn;
    }

    /**
     * Retrieves the token for the current user through Google sign-in.
     *
     * @param isError a parameter holder to hold true if there is an error or false otherwise
     * @return the token, or null if it can't be retrieved
     */
    static String getToken(ParameterHolder<Boolean> isError) {
        String googleToken = null;
        // Blocks like verifyLogin. isError starts true and is cleared only where a helper clears
        // it.
        isError.set(true);

        // Create the GoogleSignInOptions for a Token Sign In
        GoogleSignInOptions signInOptions = createTokenSignInOptions();

        // Get GoogleApiClient
        GoogleApiClient googleApiClient = getGoogleApiClient(signInOptions, isError);

        if (googleApiClient != null) {
            // Get currentSignIn if any
            GoogleSignInAccount signInAccount = getSignInAccount(googleApiClient, isError);

            if (signInAccount != null) {
                // Null when no ID token came with the account.
                googleToken = signInAccount.getIdToken();
            }

            // Disconnect googleApiClient
            googleApiClient.disconnect();
        }
        return googleToken;
    }

    /**
     * This method can be used to log out from current logged in and authenticated User
     */
    static void logout() {
        // isError is only required by getGoogleApiClient here; logout never reads it.
        GoogleSignInOptions signInOptions = createStandardLoginOptions();
        ParameterHolder<Boolean> isError = new ParameterHolder<>(false);
        // Final so the callback below can disconnect it.
        final GoogleApiClient googleApiClient = getGoogleApiClient(signInOptions, isError);

        // See if we actually have one
        if (googleApiClient != null) {
            // Signout the current user
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // Disconnecting only after the result keeps the client connected while
                            // the sign-out call is pending.
                            googleApiClient.disconnect();
                        }
                    }
            );
        }
    }

    /**
     * Only this option set calls requestEmail, which verifyLogin needs for getEmail.
     */
    private static GoogleSignInOptions createStandardLoginOptions() {
        // Configure sign-in to request the user's ID, email address, and basic profile.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope("profile"))
                .requestIdToken(SERVER_CLIENT_ID)
                .requestEmail()
                .build();
    }

    /**
     * This is the same as the standard options but without requestEmail.
     */
    private static GoogleSignInOptions createTokenSignInOptions() {
        // Configure sign-in to request the user's ID token and basic profile.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope("profile"))
                .requestIdToken(SERVER_CLIENT_ID)
                .build();
    }

    /**
     * Returns a connected client, or null after disconnecting a failed one. blockingConnect waits
     * for the connection, so this must not run on the main thread.
     */
    private static GoogleApiClient getGoogleApiClient(GoogleSignInOptions signInOptions, ParameterHolder<Boolean> isError) {
        Context context = AppContext.get();

        // Build a GoogleApiClient with access to the Google Sign-In API and the options specified by gso
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        // And connect to client
        ConnectionResult connectionResult = googleApiClient.blockingConnect();

        if (!connectionResult.isSuccess()) {
            googleApiClient.disconnect();
            googleApiClient = null;
            // Only codes listed in isRecoverableError leave isError true. Any other failure is
            // reported as no error, so callers see plain "not logged in".
            isError.set(isRecoverableError(connectionResult));
        }

        return googleApiClient;
    }

    /**
     * Returns the silently signed-in account or null. isError is set false only when there is no
     * account; when an account is found it keeps the caller's value.
     */
    private static GoogleSignInAccount getSignInAccount(GoogleApiClient googleApiClient, ParameterHolder<Boolean> isError) {
        GoogleSignInAccount signInAccount = null;

        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);

        if (opr != null) {
            // await blocks until the silent sign-in finishes.
            GoogleSignInResult result = opr.await();

            // Register signInAccount if any
            signInAccount = result.getSignInAccount();
            if (signInAccount == null) {
                // We are not logged in! Set isError false and signInAccount null
                isError.set(false);
            }
        } else {
            // We are not logged in! (or maybe not installed any google play)
            isError.set(false);
        }

        return signInAccount;
    }

    private static boolean isRecoverableError(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        Log.d("isRecoverableError: " + errorCode);
        boolean isRecoverable = false;

        // Codes not listed here return false.
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 18:
                isRecoverable = true;
                break;
        }

        return isRecoverable;
    }
}
