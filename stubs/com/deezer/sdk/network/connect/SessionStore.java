// Stand-in for the Deezer SDK (not available here): keeps the signed-in flag of the local account.
package com.deezer.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    public boolean save(DeezerConnect deezerConnect, Context context) {
        return prefs(context).edit().putBoolean("session", deezerConnect.isSessionValid()).commit();
    }

    public boolean restore(DeezerConnect deezerConnect, Context context) {
        deezerConnect.setSessionValid(prefs(context).getBoolean("session", false));
        return deezerConnect.isSessionValid();
    }

    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deezer_stand_in", Context.MODE_PRIVATE);
    }
}
