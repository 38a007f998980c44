// Stand-in for the Facebook SDK (not available here): the local account's profile.
package com.facebook;

import java.util.ArrayList;

public final class Profile {
    private static Profile sCurrent;
    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    /** Tells every running ProfileTracker about the change. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        sCurrent = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.sTrackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getName() {
        return mName;
    }
}
