// Stand-in for Facebook Login (not available here): signs in one local account, result on the main thread.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String LOCAL_TOKEN = "local-account-token";
    private static final String LOCAL_NAME = "Local User";
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** Posted, so a callback registered right after this call gets the result. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // Shows no login screen and ignores the fragment and permissions, unlike Facebook Login,
        // which starts its login activity and reports back through the CallbackManager.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookSdk.prefs().edit().putString("token", LOCAL_TOKEN).putString("name", LOCAL_NAME).apply();
                AccessToken.setCurrentAccessToken(new AccessToken(LOCAL_TOKEN));
                Profile.setCurrentProfile(new Profile(LOCAL_NAME));
                if (mCallback != null) {
                    mCallback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        FacebookSdk.prefs().edit().clear().apply();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
