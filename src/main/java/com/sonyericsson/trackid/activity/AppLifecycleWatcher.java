package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * This class listens to onActivity(*) events (lifecycle) of the application
 *
 */
public class AppLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts resumed activities, which are paused and resumed in pairs. It is static, so
     * isForeground() can be read without the instance.
     */
    private static int activitiesResumed = 0;
    /**
     * Counts started activities. The next activity starts before the previous one stops, so
     * moving between the app's own screens never brings it to 0.
     */
    private int mActivitiesStarted = 0;
    private ArrayList<ForegroundChangeListener> mForegroundChangeListeners;
    private final ArrayList<AppLifecycleListener> mListeners = new ArrayList<>();

    /**
     * Private constructor
     */
    private AppLifecycleWatcher() {
        mForegroundChangeListeners = new ArrayList<>();
    }

    /**
     * Returns the {@link AppLifecycleWatcher} instance
     *
     * @return a {@link AppLifecycleWatcher} instance
     */
    public static AppLifecycleWatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static inner holder of the Singleton
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance() first loads this holder class.
         */
        private static final AppLifecycleWatcher INSTANCE =
                new AppLifecycleWatcher();
    }

    /**
     * A listener interface to get updated on changes regarding the application foreground state
     */
    public interface ForegroundChangeListener {
        /**
         * Called when the foreground state changes
         *
         * @param isForeground true when the application is in foreground, false otherwise
         */
        void onApplicationForegroundChanged(boolean isForeground);
    }

    /**
     * Registers a listener to get updated when the foreground state changes
     *
     * @param foregroundChangeListener {@link ForegroundChangeListener} instance
     */
    public void registerForegroundListener(ForegroundChangeListener foregroundChangeListener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        mForegroundChangeListeners.add(foregroundChangeListener);
    }

    /**
     * Removes a registered {@link ForegroundChangeListener}
     *
     * @param foregroundChangeListener {@link ForegroundChangeListener} instance
     * @return true when the list of listeners has changed
     */
    public boolean unregisterForegroundListener(ForegroundChangeListener foregroundChangeListener) {
        // Only the first matching entry is removed.
        return mForegroundChangeListeners.remove(foregroundChangeListener);
    }

    public void registerListener(AppLifecycleListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AppLifecycleListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Tells if the application is in foreground (yes when 1 or more activities are resumed)
     *
     * @return true if TrackID is in foreground, false otherwise
     */
    public static boolean isForeground() {
        return activitiesResumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (AppLifecycleListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activitiesResumed++;
        for (AppLifecycleListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityResumed(activity);
        }
        // Only the 0 to 1 change notifies, so resuming more activities while one is already
        // resumed sends nothing.
        if (activitiesResumed == 1) {
            notifyForegroundListeners();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activitiesResumed--;
        for (AppLifecycleListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityPaused(activity);
        }
        // Android pauses the old activity before resuming the next one, so switching between this
        // app's own activities sends false and then true.
        if (activitiesResumed == 0) {
            notifyForegroundListeners();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivitiesStarted++;
        if (mActivitiesStarted == 1) {
            for (AppLifecycleListener listener : new ArrayList<>(mListeners)) {
                listener.onUserEnterApp();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivitiesStarted--;
        if (mActivitiesStarted == 0) {
            for (AppLifecycleListener listener : new ArrayList<>(mListeners)) {
                listener.onUserLeftApp();
            }
        }
    }

    /**
     * Notifies all the registered {@link ForegroundChangeListener}s about the new foreground state
     */
    private void notifyForegroundListeners() {
        boolean isForeground = isForeground();
        // Listeners must not register or unregister from inside the callback, because changing the
        // list during this loop throws ConcurrentModificationException.
        for (ForegroundChangeListener observer : mForegroundChangeListeners) {
            observer.onApplicationForegroundChanged(isForeground);
        }
    }

}
