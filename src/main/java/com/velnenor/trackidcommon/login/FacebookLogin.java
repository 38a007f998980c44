/*
 * Wraps the Facebook SDK for login state: initialising the SDK, reading the current access token,
 * and keeping a persisted logged-in flag. verifyFacebookLogin makes sure the SDK is initialised,
 * then checks the token. If there is no token, or if a Graph "me" request fails with one of the
 * listed invalid-token errors, logoutOutUser clears the flag, invalidates user APIs and asks the
 * listener to show a failure dialog. waitForFacebookSdkToInitialize blocks its caller on a latch
 * that the private initApi counts down once the SDK reports ready.
 */
package com.velnenor.trackidcommon.login;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Utility for the Facebook login.
 */
public class FacebookLogin {
    /**
     * Graph error codes and subcodes treated as a lost login; any other error leaves the user
     * logged in.
     */
    private static final int ERROR_CODE_INVALID_TOKEN = 190;
    private static final int ERROR_CODE_PERMISSION_DENIED = 10;

    private static final int SUB_ERROR_CODE_PASSWORD_CHANGED = 460;
    private static final int SUB_ERROR_CODE_UNCONFIRMED_USER = 464;
    private static final int SUB_ERROR_CODE_USER_CHECKPOINTED = 459;

    public static final String TAG = FacebookLogin.class.getSimpleName();

    public interface Listener {
        void showLoginFailedDialog();
    }


    /**
     * Starts initialisation without waiting for it; callers that need the SDK ready use
     * waitForFacebookSdkToInitialize.
     */
    public static void initApi() {
        if (!FacebookSdk.isInitialized()) {
            // Each of the three initialisation paths sets this before calling sdkInitialize.
            FacebookSdk.setLegacyTokenUpgradeSupported(true);

            FacebookSdk.sdkInitialize(AppContext.get());
        }
    }

    /**
     * Returns once the SDK is ready or after 30 seconds, whichever comes first. Neither the
     * timeout nor an interruption is reported to the caller.
     */
    public static void waitForFacebookSdkToInitialize() {
        CountDownLatch latch = new CountDownLatch(1);
        try {
            initApi(latch);
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d();
        }
    }

    /**
     * Returns null when the SDK is not yet initialised or there is no current token; it never
     * starts initialisation itself.
     */
    public static String getAccessToken() {
        Log.d();
        String accessToken = null;
        if (FacebookSdk.isInitialized()) {

            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
            if (currentAccessToken != null) {
                accessToken = currentAccessToken.getToken();
            }
        }

        return accessToken;
    }

    public static void verifyFacebookLogin(final Listener listener) {
        Log.d();
        if (!FacebookSdk.isInitialized()) {

            FacebookSdk.setLegacyTokenUpgradeSupported(true);

            // Verification is deferred to the callback so that the token is read only after the
            // SDK has loaded it.
            FacebookSdk.sdkInitialize(AppContext.get(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    Log.d("Facebook SDK initialized");
                    verifyLogin(listener);
                }
            });
        } else {
            verifyLogin(listener);
        }
    }

    /**
     * Persists the flag and refreshes the analytics login type, so both stay in step.
     */
    public static void setLoggedIn(boolean loggedIn) {
        Settings.setBool("facebook-login-status", loggedIn);
        Login.applyAnalyticsLoginType();
    }

    public static boolean isLoggedIn() {
        return Settings.getBool("facebook-login-status");
    }

    private static void verifyLogin(Listener listener) {
        Log.d();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token also triggers the failure dialog, even for a user who was never logged
        // in.
        if (accessToken == null) {
            logoutOutUser(listener);
        } else {
            checkValidityOfAccessToken(accessToken, listener);
        }
    }

    private static void checkValidityOfAccessToken(AccessToken accessToken, final Listener listener) {
        Log.d();
        GraphRequest graphRequest =
                GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Only a matching error acts; on success or any other error the listener
                        // is never called.
                        FacebookRequestError error = response.getError();
                        if (error != null && isErrorDueToInvalidToken(error)) {
                            Log.d(error.getErrorMessage() + " Error code: " + error.getErrorCode());
                            logoutOutUser(listener);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only the id is requested, since the call exists just to test the token.
        parameters.putString("fields", "id");
        graphRequest.setParameters(parameters);
        // The request is asynchronous, so verifyFacebookLogin returns before the token has been
        // judged.
        graphRequest.executeAsync();
    }

    private static boolean isErrorDueToInvalidToken(FacebookRequestError requestError) {
        int errorCode = requestError.getErrorCode();
        int subErrorCode = requestError.getSubErrorCode();

        // A match on either the top-level code or the subcode is enough.
        return (errorCode == ERROR_CODE_INVALID_TOKEN
                || errorCode == ERROR_CODE_PERMISSION_DENIED
                || subErrorCode == SUB_ERROR_CODE_PASSWORD_CHANGED
                || subErrorCode == SUB_ERROR_CODE_UNCONFIRMED_USER
                || subErrorCode == SUB_ERROR_CODE_USER_CHECKPOINTED);

    }

    private static void logoutOutUser(Listener listener) {
        Log.d();
        setLoggedIn(false);
        UserApiManager.invalidateUserApis();
        // The listener must be non-null here.
        listener.showLoginFailedDialog();
    }

    /**
     * Counts down at once if the SDK is already initialised, so the waiting caller does not sit
     * out the timeout.
     */
    private static void initApi(final CountDownLatch latch) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setLegacyTokenUpgradeSupported(true);

            FacebookSdk.sdkInitialize(AppContext.get(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    Log.d("Facebook SDK initialized");
                    latch.countDown();
                }
            });
        } else {
            latch.countDown();
        }
    }

}
