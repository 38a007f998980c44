// Stand-in for the Facebook SDK (not available here): hears token changes from AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    /**
     * AccessToken calls these trackers directly, while the Facebook SDK reaches them by local
     * broadcast.
     */
    static final List<AccessTokenTracker> sTrackers = new ArrayList<>();

    public AccessTokenTracker() {
        sTrackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void startTracking() {
        if (!isTracking()) {
            sTrackers.add(this);
        }
    }

    public void stopTracking() {
        sTrackers.remove(this);
    }

    public boolean isTracking() {
        return sTrackers.contains(this);
    }
}
