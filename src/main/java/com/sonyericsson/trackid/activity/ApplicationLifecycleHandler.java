package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * This class listens to onActivity(*) events (lifecycle) of the application
 *
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts resumed activities, which are paused and resumed in pairs. It is static, so
     * isForeground() can be read without the instance.
     */
    private static int activitiesResumed = 0;
    private ArrayList<ForegroundChangeListener> mForegroundChangeListeners;

    /**
     * Private constructor
     */
    private ApplicationLifecycleHandler() {
        mForegroundChangeListeners = new ArrayList<>();
    }

    /**
     * Returns the {@link ApplicationLifecycleHandler} instance
     *
     * @return a {@link ApplicationLifecycleHandler} instance
     */
    public static ApplicationLifecycleHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static inner holder of the Singleton
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance() first loads this holder class.
         */
        private static final ApplicationLifecycleHandler INSTANCE =
                new ApplicationLifecycleHandler();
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
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activitiesResumed++;
        // Only the 0 to 1 change notifies, so resuming more activities while one is already
        // resumed sends nothing.
        if (activitiesResumed == 1) {
            notifyForegroundListeners();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activitiesResumed--;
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
    }

    @Override
    public void onActivityStopped(Activity activity) {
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
