package com.sonyericsson.trackid.appstart;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sonyericsson.trackid.appstart.strategies.DefaultAppStart;
import com.sonyericsson.trackid.appstart.strategies.FmRadioAppStart;
import com.sonyericsson.trackid.appstart.strategies.ViewIntentAppStart;
import com.sonyericsson.trackid.appstart.strategies.WidgetAppStart;
import com.sonyericsson.trackid.appstart.strategies.WidgetSongAppStart;
import com.sonyericsson.trackid.appstart.strategies.WidgetTrackingAppStart;
import com.sonyericsson.trackid.appstart.strategies.livekey.LiveKeyAppStart;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A holder for several {@link AppStartStrategy} instances that handle application launch
 * "in different ways".
 */
public class AppStartStrategies {
    /**
     * An Intent's ACTION string (i.e. the Android intent to start the
     * application).
     */
    public static final String ACTION_WIDGET = "com.sonyericsson.trackid.widget";
    /**
     * An Intent's ACTION string (i.e. the Android intent to start the
     * tracker).
     */
    public static final String ACTION_WIDGET_TRACKER = "com.sonyericsson.trackid.widgetTracker";
    /**
     * An Intent's ACTION string (i.e. the Android intent to start the
     * TrackDetails activity).
     */
    public static final String ACTION_WIDGET_TRACK_DETAILS =
            "com.sonyericsson.trackid.widgetTrackDetails";
    /**
     * An Intent's ACTION string (i.e. the Android intent to start the
     * live key).
     */
    private static final String ACTION_LIVE_KEY = "com.sonyericsson.extras.livekey";
    /**
     * An Intent's ACTION string (i.e. the Android intent to start the
     * FM Radio).
     */
    private static final String ACTION_FM_RADIO = "com.sonyericsson.trackid.intent.action.LAUNCH";
    /**
     * Null until initialize() runs; get() throws while it is null.
     */
    private static Map<String, AppStartStrategy> sStrategies;
    /**
     * Shared fallback returned for a missing, empty or unknown action.
     */
    private static AppStartStrategy sNoStrategy;

    /**
     * Constructs and registers appropriate strategies for every kind of intent. Must be done
     * before trying to use this collection.
     */
    public static void initialize() {
        // A new map is built on each call, so calling initialize() again replaces every strategy
        // instance.
        sStrategies = new HashMap<>();
        sStrategies.put(Intent.ACTION_MAIN, new DefaultAppStart());
        sStrategies.put(ACTION_WIDGET, new WidgetAppStart());
        sStrategies.put(ACTION_WIDGET_TRACKER, new WidgetTrackingAppStart());
        sStrategies.put(ACTION_WIDGET_TRACK_DETAILS, new WidgetSongAppStart());
        sStrategies.put(ACTION_LIVE_KEY, new LiveKeyAppStart());
        sStrategies.put(ACTION_FM_RADIO, new FmRadioAppStart());
        sStrategies.put(Intent.ACTION_VIEW, new ViewIntentAppStart());
        sNoStrategy = noStrategy();
    }

    /**
     * Get the strategy that can handle provided intent. Will even return a strategy to be used in
     * case of error but be ware that mis-match between strategies and intents is often an indication
     * of a severe bug.
     *
     * @param intent the intent with an action
     * @return some strategy that is consistent with given intent
     */
    @NonNull
    public static AppStartStrategy get(final Intent intent) {
        // Throws IllegalStateException if initialize() was never called.
        raiseExceptionIfNotInitialized();
        AppStartStrategy ret;
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Log.e("'intent' or 'intent.getAction()' null/empty. Returning 'no strategy'");
            ret = sNoStrategy;
        } else {
            String action = intent.getAction();
            // The lookup is an exact, case-sensitive match on the action string.
            ret = sStrategies.get(action);
            if (ret == null) {
                Log.e("erroneous action: " + action);
                ret = sNoStrategy;
            }
        }
        // Never null once initialized. A mismatch is logged and answered with the fallback.
        return ret;
    }

    /**
     * Fallback whose execute() only logs a wtf message and starts no activity.
     */
    @NonNull
    private static AppStartStrategy noStrategy() {
        return new AppStartStrategy() {
            @Override
            public void execute(final Activity activity, final Intent intent) {
                Log.wtf("No strategy. This is typically not a good sign");
            }
        };
    }

    private static void raiseExceptionIfNotInitialized() {
        if (sStrategies == null) {
            Log.e("App Start strategies not initialized");
            throw new IllegalStateException("App Start strategies not initialized");
        }
    }
}
