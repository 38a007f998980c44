// Stand-in for the Facebook SDK (not available here): no server; restores the local account's saved sign-in.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static Context sContext;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static void setLegacyTokenUpgradeSupported(boolean supported) {
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String token = prefs().getString("token", null);
            if (token != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(token));
                Profile.setCurrentProfile(new Profile(prefs().getString("name", null)));
            }
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    /** Where the local account's sign-in is kept between runs. */
    public static SharedPreferences prefs() {
        return sContext.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
    }

    /** Sign-in runs without a login activity, so no result code is Facebook's. */
    public static boolean isFacebookRequestCode(int requestCode) {
        return false;
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void clearLoggingBehaviors() {
    }
}
