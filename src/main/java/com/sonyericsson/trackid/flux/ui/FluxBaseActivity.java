package com.sonyericsson.trackid.flux.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.flux.json.Key;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * The base Flux activity
 */
public class FluxBaseActivity extends AppCompatActivity {

    /**
     * Slide in the view from the right
     */
    public static final int SLIDE_IN = 0;

    /**
     * Fade in and out in place.
     */
    public static final int FADE_IN = 1;

    /**
     * The key to add to the extras bundle when launching the activity.
     * Should contain one of the animation options in this class.
     */
    public static final String KEY_ANIMATION = "animation";

    /**
     * Set in onCreate and read again in onBackPressed, so the exit animation mirrors the entry
     * one.
     */
    private int mAnimation;

    /**
     * False before the first onResume, so the loadFragment call from onCreate runs.
     */
    private boolean mIsPaused;

    /**
     * Starts the FluxBaseActivity with the given mime type as extra
     *
     * @param mimeType The mime type for the activity to launch
     */
    public static void start(String mimeType) {
        Context context = AppContext.get();
        Intent intent = new Intent(context, FluxBaseActivity.class);
        // NEW_TASK is required because the start uses the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle args = new Bundle();
        args.putString(Key.PARAM_MIME_TYPE, mimeType);
        DataPrediction.predict(args, null);

        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Gets the layout for this activity
     *
     * @return The layout resource id (int)
     */
    public int onGetLayoutResId() {
        return R.layout.flux_content_frame;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(onGetLayoutResId());

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to load, so the activity closes at once.
        if (extras != null) {
            if (savedInstanceState == null) {
                loadFragment(extras);
            }
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra falls back to FADE_IN.
                mAnimation = intent.getIntExtra(KEY_ANIMATION, FADE_IN);
                switch (mAnimation) {
                    case SLIDE_IN:
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        break;
                    case FADE_IN:
                    default:
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Creates a Flux fragment
     *
     * @param extras The extras bundle
     * @return A new FluxFragment
     */
    protected Fragment onCreateFragment(Bundle extras) {
        FluxFragment fluxFragment = new FluxFragment();
        fluxFragment.setArguments(extras);
        return fluxFragment;
    }

    /**
     * Loads the fragment unless the activity is paused.
     *
     * @param extras The extras bundle
     */
    public final void loadFragment(Bundle extras) {
        // While paused, the call is dropped, not deferred; committing a transaction after the
        // state is saved throws IllegalStateException.
        if (!mIsPaused) {
            startFragment(onCreateFragment(extras));
        }
    }

    /**
     * Makes the given fragment the current fragment displayed and adds it to the back stack
     *
     * @param startWith   The fragment to start with
     */
    private void startFragment(Fragment startWith) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment appears without the slide, and later ones slide in.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right);
        }
        fragmentTransaction.replace(R.id.content_frame, startWith);
        // Every fragment goes on the back stack, including the first, so a count of 1 means only
        // the initial fragment is shown.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Sets the background color to the fragment container
     *
     * @param color The color
     */
    public void setBackground(int color) {
        View content = Find.view(this, R.id.content_frame);
        if (content != null) {
            content.setBackgroundColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave an empty frame, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
            switch (mAnimation) {
                case SLIDE_IN:
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
                case FADE_IN:
                default:
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
            }
        }
    }
}
