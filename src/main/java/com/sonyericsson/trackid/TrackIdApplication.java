package com.sonyericsson.trackid;

import android.app.Application;
import android.content.Context;

import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.notificationservice.NotificationService;
import com.sonyericsson.trackid.util.SenLoginRemover;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.history.HistoryMigrationHelper;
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

    private static HistoryManager sHistoryManager;

    public static Context getAppContext() {
        return sInstance;
    }

    /**
     * The manager of the older user-activity history (trackid.db). Made on first use, when it
     * starts watching the history database to post the activities waiting for the server. Null
     * before the application has been created.
     */
    public static synchronized HistoryManager getHistoryManager() {
        if (sHistoryManager == null && sInstance != null) {
            sHistoryManager = HistoryManager.getInstance(sInstance);
            sHistoryManager.startDatabaseObserver();
        }
        return sHistoryManager;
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
        // The older user-activity history's helpers (they open nothing until used).
        HistoryDatabaseHelper.createInstance(this);
        HistoryMigrationHelper.createInstance(this);
        NotificationService.start();
        SenLoginRemover.start();
        if (Config.debug) {
            Debug.initCrashLytics();
        }
    }
}
