package com.sonyericsson.trackid.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;

/**
 * Hosts the {@link SearchFragment} over a blurred picture of the calling screen. The search view
 * sits in this activity's own bar, where the fragment looks it up.
 */
public class SearchActivity extends BaseActivity {

    private static final String BLUR_ID = "blurId";

    public static void startActivity(Activity activity) {
        // The screenshot is taken before the caller is covered; onDestroy releases it once the
        // screen finishes.
        int blurId = BlurredBackgroundHolder.takeScreenshot(activity, false);
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(BLUR_ID, blurId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // After recreation the restored fragment is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.search_content_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_content_frame,
                            SearchFragment.create(getIntent().getExtras()))
                    .commit();
        }
        setGoogleAnalyticsScreenName("Search");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept while the screen is recreated, as on rotation, since the new one shows it again.
        if (isFinishing()) {
            BlurredBackgroundHolder.release(getIntent().getIntExtra(BLUR_ID, -1));
        }
    }
}
