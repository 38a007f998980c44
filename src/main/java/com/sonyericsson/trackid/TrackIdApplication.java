package com.sonyericsson.trackid;

import android.app.Application;
import android.content.Context;

import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.notificationservice.NotificationService;
import com.sonyericsson.trackid.util.SenLoginRemover;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.login.Login;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * The application: sets the shared context and starts what runs for the whole process.
 */
public class TrackIdApplication extends Application {

    /**
     * When the process started, for the start-up performance log.
     */
    public static long performanceStartTimeStamp;

    private static TrackIdApplication sInstance;

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        performanceStartTimeStamp = System.currentTimeMillis();
        super.onCreate();
        sInstance = this;
        AppContext.set(this);
        Config.initializeDebugValue();
        registerActivityLifecycleCallbacks(AppLifecycleWatcher.getInstance());
        Login.init();
        NotificationService.start();
        SenLoginRemover.start();
        if (Config.debug) {
            Debug.initCrashLytics();
        }
    }
}
