package com.sonyericsson.trackid.helpbubbles;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.debug.Debug;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.Settings.Feature;

import java.util.concurrent.TimeUnit;

/**
 * Show a dialog only the first time a certain feature is used.
 * TODO needs to be revised and cleaned up.
 */
public class HelpBubble {

    /**
     * Show bubbles for any feature first time used.
     *
     * @param activity To be able to find fragment manager.
     * @param feature The feature.
     */
    public static void show(Activity activity, Feature feature) {
        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            if (shouldShow(activity, feature)) {
                Bubble dialog = buildDialog(feature);
                if (dialog != null) {
                    // The tag is feature.toString(); Bubble passes it back to disable when
                    // dismissed. commitAllowingStateLoss keeps show from throwing after the
                    // activity's state has been saved.
                    fm.beginTransaction().add(dialog, feature.toString()).commitAllowingStateLoss();
                }
            }
        }
    }

    private static boolean shouldShow(Activity activity, Feature feature) {
        boolean show = false;

        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();

        // Nothing shows until country features have loaded; otherwise every bubble defaults to
        // shown until disabled.
        if (countryFeatureManager.isLoaded()) {
            switch (feature) {
                case BUBBLE_NEW_AND_RISING:
                    show = Settings.getBool(feature, true) && !isWithinFirstMinuteOfUsage();
                    break;
                case BUBBLE_SEARCH:
                    // The search tip is only shown once the rising tip is no longer pending,
                    // the search tip itself is still enabled and text search is available.
                    boolean isSearch = !Settings.getBool(Feature.BUBBLE_NEW_AND_RISING, true)
                            && Settings.getBool(feature, true);
                    // The search tip only follows once the rising tip has been disabled.
                    show = isSearch && countryFeatureManager.isTextSearchAvailable();
                    break;
                default:
                    show = Settings.getBool(feature, true);
            }
        }

        // Debug builds hide bubbles unless the debug setting enables them or a monkey test is
        // running.
        if (Config.debug && !ActivityManager.isUserAMonkey() && !Debug.showHelpBubbles()) {
            show = false;
        }

        return show;
    }

    private static boolean isWithinFirstMinuteOfUsage() {
        final long SHOW_IN_FIRST_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
        long timeOfFirstUse =
                Settings.getLong(Feature.APP_FIRST_USE_TIMESTAMP_MS);
        long currentTime = System.currentTimeMillis();
        // A missing timestamp (0) counts as within the first minute. Strict comparison: first use
        // at T, now T+30000 gives true, and T+60000 gives false.
        return timeOfFirstUse == 0 || timeOfFirstUse + SHOW_IN_FIRST_MINUTE_MS > currentTime;
    }

    /**
     * Offsets are in dp. Features not listed return null, and show then adds nothing.
     */
    private static Bubble buildDialog(Feature feature) {
        Bubble bubble = null;
        switch (feature) {
            case BUBBLE_CHART_COUNTRY:
                bubble = Bubble
                        .belowActionBarWithoutTitle(Bubble.ArrowPosition.RIGHT,
                                R.string.help_bubble_change_country, 32, -7);
                break;
            case BUBBLE_SEARCH:
                bubble = Bubble
                        .belowActionBarWithoutTitle(Bubble.ArrowPosition.CENTER,
                                R.string.help_bubble_search, 18, 6);
                break;
            case BUBBLE_NEW_AND_RISING:
                bubble = Bubble
                        .belowActionBarWithoutTitle(Bubble.ArrowPosition.RIGHT,
                                R.string.help_bubble_new_and_rising, 37, 6);
                break;

            default:
                break;
        }
        return bubble;
    }

    /**
     * Disable the help bubble.
     *
     * @param feature The feature to disable
     */
    public static void disable(String feature) {
        Log.d("disable " + feature);
        Settings.setBool(feature, false);
    }

}
