package com.velnenor.trackidcommon.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserInteraction {

    /**
     * Weak keys, so views that are no longer referenced drop out without explicit removal.
     */
    private final Map<View,Long> viewMap = new WeakHashMap<>();

    private static UserInteraction sInstance = new UserInteraction();

    /**
     * Milliseconds.
     */
    private static final int DEFAULT_TIME_INTERVAL = 800;

    private UserInteraction() {
    }

    private static UserInteraction getInstance() {
        return sInstance;
    }

    /**
     * Allows you to check and save user interactions with View.OnClickListener, preventing from functions being fired multiple times.
     * This uses default time interval when unlocking the function.
     * @param view will be the token to "unlock" the functions from another event.
     * @return true if the view may react now, in which case the interaction is saved, otherwise false.
     */
    public static boolean isAllowedToReact(View view) {
        return isAllowedToReact(view, DEFAULT_TIME_INTERVAL);
    }

    /**
     * Allows you to check and save user interactions with View.OnClickListener, preventing from functions being fired multiple times.
     *
     * @param view will be the token to "unlock" the functions from another event.
     * @param timeIntervalMs is the time span between click events
     * @return true if the view may react now, in which case the interaction is saved, otherwise false.
     */
    public static boolean isAllowedToReact(View view, long timeIntervalMs) {
        // A null view is never allowed. On success the time is recorded, so with 800 ms, clicks at
        // 0 and 500 ms return true then false. A click at 900 ms returns true, since refused
        // clicks are not recorded.
        UserInteraction userInteraction = getInstance();

        boolean hasInteracted = hasUserInteracted(view, timeIntervalMs);
        boolean reacted;

        if (view == null || hasInteracted) {
            reacted = false;
        } else {
            long currentTime = System.currentTimeMillis();
            userInteraction.viewMap.put(view, currentTime);
            reacted = true;
        }

        return reacted;
    }

    /**
     * Allows to check if there has been a user interaction with a view from just a moment/interval ago.
     * @param view The view that was tapped.
     * @param timeIntervalMs is the time span between click events
     * @return true if the last saved interaction was less than the time interval ago
     */
    public static boolean hasUserInteracted(View view, long timeIntervalMs) {
        UserInteraction userInteraction = getInstance();

        boolean reacted = false;
        // An interval of 0 or less disables the check, so every non-null view may react.
        if(view != null && timeIntervalMs > 0) {
            Long lastInteraction = userInteraction.viewMap.get(view);


            if (lastInteraction != null) {
                long diffTime = System.currentTimeMillis() - lastInteraction;
                if (diffTime < timeIntervalMs) {
                    reacted = true;
                }
            }
        }
        return reacted;
    }
}
