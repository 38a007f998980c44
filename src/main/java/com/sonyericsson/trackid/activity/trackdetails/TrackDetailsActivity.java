package com.sonyericsson.trackid.activity.trackdetails;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.Window;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.util.VersionHelper;

/**
 * Activity containing the rich view
 */
public class TrackDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before any content is set, so this runs before super.onCreate
        // and setContentView.
        prepareLollipopActionBarSliding();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setGoogleAnalyticsScreenName("TrackDetails");
        setupTransitions();
        loadFragment();
    }

    /**
     * Loads the rich view fragment and adds it to the view.
     */
    private void loadFragment() {
        // Intent extras, possibly null, become the fragment arguments unchanged.
        Bundle args = getIntent().getExtras();
        TrackDetailsFragment fragment = new TrackDetailsFragment();
        fragment.setArguments(args);
        // A new fragment is created on every onCreate, including recreation, and replace leaves
        // only this one in content_frame.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * If SDK Version is Lollipop or higher, sets the activity transitions
     */
    private void setupTransitions() {
        Window currentWindow = getWindow();
        // Transitions are set only on Lollipop or later and only when a window exists.
        if (VersionHelper.isLollipopOrHigher() && currentWindow != null) {
            setupContentTransitions(currentWindow);
            setupSharedElementTransition(currentWindow);
        }
    }

    /**
     * Sets the enter and return transitions for the content views,
     * so everything is nicely faded and moved out or in view
     * @param currentWindow the current window to work on
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupContentTransitions(Window currentWindow) {
        if (VersionHelper.isLollipopOrHigher()) {
            int animationTime = getResources().getInteger(R.integer.transition_time_medium);
            Slide slideDown = new Slide(Gravity.TOP);

            Fade fadeIn = new Fade(Fade.IN);
            // The fade starts halfway through the slide. For example, 400 ms gives a 200 ms delay.
            int delayedStartTime = Math.round(animationTime / 2);
            fadeIn.setStartDelay(delayedStartTime);

            TransitionSet transitions = new TransitionSet();
            transitions
                    .setDuration(animationTime)
                    .setOrdering(TransitionSet.ORDERING_TOGETHER)
                    .addTransition(slideDown)
                    .addTransition(fadeIn);

            Fade fadeOut = new Fade(Fade.OUT);
            currentWindow.setEnterTransition(transitions);
            currentWindow.setReturnTransition(fadeOut);
        }
    }

    /**
     * Sets the enter and return transitions for the shared element (the album art)
     * @param currentWindow the current window to work on
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementTransition(Window currentWindow) {
        // The same inflated transition is used for both enter and return of the album art.
        Transition transition =
                TransitionInflater.from(this).inflateTransition(
                        R.transition.move_to_target_and_scale_up);
        currentWindow.setSharedElementEnterTransition(transition);
        currentWindow.setSharedElementReturnTransition(transition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Helper method to prepare the screen for sliding actionbar
     */
    private void prepareLollipopActionBarSliding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
    }
}
