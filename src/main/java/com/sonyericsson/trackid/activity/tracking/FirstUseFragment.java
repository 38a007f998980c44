/*
 * Shows a first-use hint over a blurred background, fading the overlay, blur and foreground in
 * when the view is created and out before finishing the host activity. The user can choose yes,
 * which starts tracking, or not now, which swaps the title and offers a discover button in place
 * of the two buttons. Only yes and discover record that the hint was shown, and each button
 * reports its choice through FirstUseAnalytics. The blurred bitmap arrives through a callback and
 * is applied only while the fragment is resumed.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;

public class FirstUseFragment extends Fragment {
    /**
     * Duration in milliseconds of both the fade-in and the fade-out.
     */
    private static final int BACKGROUND_DIM_TIME = 500;

    private ImageView mBlur;
    private View mForeground;
    private TextView mTitle;
    private TextView mDescription;
    private Button mNotNowButton;
    private Button mYesButton;
    private Button mDiscoverButton;
    private View mOpacity;

    public FirstUseFragment () {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d();
        super.onCreate(savedInstanceState);
        // One screen view is logged per fragment creation.
        GoogleAnalyticsTracker.getInstance().trackScreenView("FIRST_TRACKING");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_use_hint, container, false);

        // Must run before dimViews, which reads the mOpacity and mBlur fields assigned here.
        setupBackground(view);

        mForeground = Find.view(view, R.id.first_use_layout);
        mTitle = (TextView) Find.view(view, R.id.first_use_title);
        mDescription = (TextView) Find.view(view, R.id.first_use_description);

        mNotNowButton = Find.view(view, R.id.not_now_button);
        mNotNowButton.setOnClickListener(new NotNowButtonClickListener());

        mYesButton = Find.view(view, R.id.yes_button);
        mYesButton.setOnClickListener(new YesButtonClickListener());

        mDiscoverButton = Find.view(view, R.id.discover_button);
        mDiscoverButton.setOnClickListener(new DiscoverButtonClickListener());

        dimViews();

        return view;
    }

    private void setupBackground(View view) {
        mBlur = Find.view(view, R.id.blurred_background);
        mOpacity = Find.view(view, R.id.background_transparency_overlay);

        BlurredBackgroundHolder.getBitmap(new BlurredBackgroundHolder.Listener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A bitmap delivered while the fragment is not resumed is dropped and is not
                // applied later.
                if (!isResumed()) {
                    return;
                }

                if (bitmap != null) {
                    mBlur.setImageBitmap(bitmap);
                } else {
                    // Without a bitmap, the blur view falls back to a dark translucent color.
                    mBlur.setBackgroundColor(
                            Res.color(R.color.black_transparent_background_dark_color));
                }
            }
        });
    }

    private void dimViews() {
        // Cancels any running fade on the overlay so two animations do not set alpha at the same
        // time.
        mOpacity.clearAnimation();
        // The animation is attached only to mOpacity, but applyTransformation sets alpha on all
        // three views, so one animation drives them together; interpolatedTime runs from 0 to 1
        // over BACKGROUND_DIM_TIME, for example 0.5 at 250 ms.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mOpacity.setAlpha(interpolatedTime);
                mBlur.setAlpha(interpolatedTime);
                mForeground.setAlpha(interpolatedTime);
            }
        };
        animation.setDuration(BACKGROUND_DIM_TIME);
        mOpacity.startAnimation(animation);
    }

    private void unDimViewsAndFinish() {
        // Clearing stops a fade-in still in progress, which would otherwise keep raising alpha
        // while this one lowers it.
        mOpacity.clearAnimation();
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Mirror of the fade-in: interpolatedTime 0 gives alpha 1, and 1 gives alpha 0.
                float transparency = 1 - interpolatedTime;
                mOpacity.setAlpha(transparency);
                mBlur.setAlpha(transparency);
                mForeground.setAlpha(transparency);
            }

        };
        animation.setDuration(BACKGROUND_DIM_TIME);

        // The activity finishes only after the fade-out ends; it may already be detached by then,
        // so the null check skips setting the result.
        animation.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                Activity activity = getActivity();
                if(activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });

        mOpacity.startAnimation(animation);
    }

    private class NotNowButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Not now keeps the hint open: it shows the explanatory message and the discover
            // button, hides both choice buttons, and does not mark the hint as shown.
            mTitle.setText(getString(R.string.first_time_user_dialog_msg));
            mDescription.setVisibility(View.VISIBLE);
            mDiscoverButton.setVisibility(View.VISIBLE);
            mNotNowButton.setVisibility(View.GONE);
            mYesButton.setVisibility(View.GONE);
            FirstUseAnalytics.buttonClicked("NOT_NOW");
            Log.d();
        }
    }

    private class YesButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // When the activity is detached or finishing, nothing happens, including the setting
            // and the analytics event.
            if (activity != null && !activity.isFinishing()) {
                TrackingActivity.startTrackingFragment(activity);
                Settings.setBool(Settings.Feature.FIRST_TRACKING_HINT_SHOWN, true);
                FirstUseAnalytics.buttonClicked("YES");
                Log.d();
            }
        }
    }

    private class DiscoverButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The fade-out runs asynchronously, so the setting and the analytics event below are
            // recorded before the activity finishes.
            unDimViewsAndFinish();
            Settings.setBool(Settings.Feature.FIRST_TRACKING_HINT_SHOWN, true);
            FirstUseAnalytics.buttonClicked("DISCOVER");
            Log.d();
        }
    }

}
