package com.velnenor.trackidcommon.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

/**
 * Activity that takes the user through the Google Sign In flow.
 * After the flow has completed the activity must be closed.
 * Result of the Google Sign In is received via the {@link GoogleSignInActivity.Listener}.
 */
public class GoogleSignInActivity extends FragmentActivity {

    /**
     * Interface made to encapsulate the Google Sign In flow.
     *
     * Start the GoogleSignInActivity by using the startActivity(Context, Listener) method.
     */
    interface Listener {
        /**
         * Called on the listener when the sign in was successfully completed.
         *
         * @param email the email of the completed Google Sign In, null if not available
         */
        void onGoogleSignInComplete(String email);

        /**
         * Called on the listener when the Google Sign In was cancelled by the user.
         */
        void onGoogleSignInCancelled();
    }

    private static final String TAG = GoogleSignInActivity.class.getName();
    private static final int SIGN_IN_ACTIVITY_FOR_RESULT_REQUEST_CODE = 2111;
    /**
     * Ids start at 1 because createClient increments before use, so the -1 default in getClient
     * never matches.
     */
    private static int clientIdentifier = 0;
    /**
     * Listeners cannot travel in an Intent, so they are kept here and matched by the id passed as
     * an extra. An entry is removed only in onCompletion, and only when it has a listener.
     */
    private static ArrayList<ActivityClient> activityClients = new ArrayList<>();

    private GoogleApiClient googleApiClient;

    /**
     * Starts the GoogleSignInActivity with a new context provided.
     * Remember to close the activity after the Google Sign In is completed.
     *
     * @param context the Android context
     * @param listener listener to stay with the GoogleSignInActivity until closed
     */
    public static void startActivity(Context context, Listener listener) {

        ActivityClient proxyActivityClient = createClient(listener);

        Intent intentThis = new Intent(context, GoogleSignInActivity.class);
        intentThis.putExtra("clientId", proxyActivityClient.clientIdentifier);
        // NEW_TASK lets a non-activity context start this activity. CLEAR_TOP brings an existing
        // instance to the top instead of stacking another.
        intentThis.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intentThis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createGoogleClient();
        // Sign-in starts only on the first onCreate; a recreated activity awaits the pending result.
        if (savedInstanceState == null) {
            login();
        }
    }

    private void createGoogleClient() {

        GoogleSignInOptions googleSignInOptions;

        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .build();

        final Context context = getApplicationContext();
        googleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        onCompletion(null, false);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
    }

    private void login() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, SIGN_IN_ACTIVITY_FOR_RESULT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on activity result " + resultCode);

        if (requestCode == SIGN_IN_ACTIVITY_FOR_RESULT_REQUEST_CODE) {
            String email = null;
            // 0 is Activity.RESULT_CANCELED. Any other code counts as not cancelled even if
            // sign-in failed, which reaches the listener as completion with a null email.
            boolean cancelled = resultCode == RESULT_CANCELED;
            if (data != null) {
                GoogleSignInResult result = Auth.GoogleSignInApi
                        .getSignInResultFromIntent(data);
                Status status = result.getStatus();

                Log.d(TAG, "onActivityResult:success: " + status.isSuccess());
                Log.d(TAG, "onActivityResult:getStatus(): " + status.getStatus());
                Log.d(TAG, "onActivityResult:getStatusMessage(): " + status.getStatusMessage());

                // The email stays null unless sign-in succeeded and an account is present.
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        email = acct.getEmail();
                    }
                }
            }
            onCompletion(email, cancelled);
        }
    }

    private void onCompletion(String email, boolean isCancelled) {
        // The Google client is disconnected before the listener is told, so the callback cannot
        // start another sign-in through it.
        resetGoogleClient();
        ActivityClient activityClient = getClient();
        if (activityClient != null && activityClient.listener != null) {
            if (isCancelled) {
                activityClient.listener.onGoogleSignInCancelled();
            } else {
                activityClient.listener.onGoogleSignInComplete(email);
            }
            activityClients.remove(activityClient);
        }
        // The activity always finishes, whether or not a listener was found.
        finish();
    }

    private void resetGoogleClient() {
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    private static ActivityClient createClient(Listener listener) {

        clientIdentifier++;
        ActivityClient activityClient = new ActivityClient();

        activityClient.clientIdentifier = clientIdentifier;
        activityClient.listener = listener;
        activityClients.add(activityClient);

        return activityClient;
    }

    private ActivityClient getClient() {

        // Gives -1 when the extra is missing, which matches no client.
        int clientId = getIntent().getIntExtra("clientId", -1);

        for (ActivityClient client : activityClients) {
            if (client.clientIdentifier == clientId) {
                return client;
            }
        }
        return null;
    }

    private static class ActivityClient {

        int clientIdentifier;
        Listener listener;
    }
}
