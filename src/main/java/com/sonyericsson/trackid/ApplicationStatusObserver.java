package com.sonyericsson.trackid;

import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.trackid.util.TrackIdConstants;

/**
 * ContentObserver that listens for changes in user identity.
 */
public class ApplicationStatusObserver extends ContentObserver {

    /**
     * Creates the ApplicationStatusObserver.
     */
    public ApplicationStatusObserver() {
        // Handler() binds to the looper of the constructing thread, so that thread must have a
        // looper. onChange is delivered on it.
        super(new Handler());
    }

    /**
     * Registers the observer for user identity change events in the provider.
     */
    public void registerUserIdChangedObserver() {
        // false restricts matching to exactly this URI, the same one
        // ApplicationInitializer.notifyUserIdentityChanged notifies.
        TrackIdApplication.getAppContext().getContentResolver().registerContentObserver(
                TrackIdConstants.USER_ID_CHANGED_URI, false, this);
    }

    /**
     * Unregisters the user identity change observer from the provider.
     */
    public void unregisterContentObserver() {
        TrackIdApplication.getAppContext().getContentResolver().unregisterContentObserver(this);
    }

}
