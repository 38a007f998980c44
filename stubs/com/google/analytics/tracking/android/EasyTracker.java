// Stand-in for the old Google Analytics SDK's tracker (not available here): keeps the fields set on it and records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    private final Map<String, String> mFields = new HashMap<>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    public void dispatchLocalHits() {
    }

    public synchronized String get(String key) {
        return mFields.get(key);
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public String getName() {
        return "EasyTracker";
    }

    /** Records nothing. */
    public void send(Map<String, String> params) {
    }
}
