package com.sonyericsson.trackid.activity.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;

/**
 * Utility functions common to many Activities.
 */
public class ActivityUtils {

    /**
     * Initialize the action bar links.
     *
     * @param activity the activity to access the action bar from.
     */
    public static void setupActionBarLinkToHome(Activity activity) {
        // A null activity or a theme with no action bar makes this a no-op.
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(R.drawable.trackid_home_icon);
            }
        }
    }

    /**
     * Initialize the actionbar for TrackID background.
     *
     * @param activity the activity to access the action bar.
     */
    public static void setupTrackIdPurpleTopViewBackground(Activity activity) {
        if (activity != null) {
            View view =
                activity.findViewById(R.id.statusBarGradientOverlay);
            // A null overlay view, when the layout lacks it, still lets the action bar be styled.
            setupTrackIdPurpleTopviewBackgroundEx(activity, view);
        }
    }

    /**
     * Initialize the actionbar for TrackID background.
     *
     * @param activity the activity to access the action bar.
     * @param parentView the view containing the status bar overlay
     */
    public static void setupTrackIdPurpleTopViewBackground(Activity activity,
            View parentView) {
        // Unlike the one-argument overload, a null parentView skips the action bar styling too.
        if (parentView != null) {
            View view =
                parentView.findViewById(R.id.statusBarGradientOverlay);
            setupTrackIdPurpleTopviewBackgroundEx(activity, view);
        }
    }

    /**
     * Initialize the actionbar for TrackID background.
     *
     * @param activity the activity to access the action bar.
     * @param view the status bar overlay view. It is only styled if platform version < L
     */
    private static void setupTrackIdPurpleTopviewBackgroundEx(Activity activity,
            View view) {
        // check current platform version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && activity != null) {
            // Nothing is styled on Lollipop and later.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                Drawable topDrawable = activity.getResources().getDrawable(R.drawable.purple_primary);
                actionBar.setBackgroundDrawable(topDrawable);
                if (view != null) {
                    // Sizes the overlay to exactly the status bar height so it paints only behind
                    // the status bar.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = SystemBarsUtil.getStatusBarHeight();
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.purple_primary_dark);
                }
            }
        }
    }

    /**
     * Setup topView Background graphics.
     *
     * @param activity the activity to access the action bar.
     * @param rootView the root view of the layout
     */
    public static void setupTopViewBackground(Activity activity,
            View rootView) {
        if (activity != null && rootView != null) {
            ActionBar actionBar = activity.getActionBar();
            Drawable topDrawable = activity.getResources().getDrawable(R.drawable.actionbar_gradient);
            // The action bar is left unchanged if it or the drawable is missing.
            if (actionBar != null && topDrawable != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setBackgroundDrawable(topDrawable);
            }
            // The overlay is shown even when there is no action bar to style.
            showHideStatusBarView(rootView, true);
        }
    }

    /**
     * Show or not show statusbar overlay.
     *
     * @param rootview the view containing the status bar overlay
     * @param showStatusBar true to show the statusbar
     *            overlay guide.
     */
    public static void showHideStatusBarView(View rootview, boolean showStatusBar) {
        View view = Find.view(rootview, R.id.statusBarGradientOverlay);
        if (view != null) {
            if (showStatusBar) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Sizes the overlay to the status bar height before giving it the gradient.
                params.height = SystemBarsUtil.getStatusBarHeight();
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.statusbar_gradient_overlay);
            } else {
                // Hiding only swaps in a transparent background. The view keeps its height and its
                // place in the layout.
                view.setBackgroundResource(R.drawable.transparent_pixel);
            }
        }
    }

    /**
     * Adjust padding of view if we are on Kitkat.
     * @param view the view where padding shall be applied
     */
    public static void setStatusbarPaddingIfKitkat(View view) {
        // make padding for the kitkat statusbar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Applies on KitKat only. This replaces all existing padding and sets left, right and
            // bottom to 0.
            view.setPadding(0, SystemBarsUtil.getStatusBarHeight(), 0, 0);
        }
    }

}
