/*
 * Hosts SearchMoreFragment for one search category. startActivity stores the category, query and
 * href under the Key constants in the intent extras, and onCreate passes those extras unchanged as
 * the fragment's arguments. The category also picks the analytics screen name. Entering slides in
 * from the left, and back slides out to the right.
 */
package com.sonyericsson.trackid.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.search.SearchAdapter;

public class SearchMoreActivity extends BaseActivity {
    public static void startActivity(Context context,
            int category,
            String query,
            String href) {
        Intent intent = new Intent(context, SearchMoreActivity.class);
        // NEW_TASK lets a non-Activity context start this screen; CLEAR_TOP closes any activities
        // above an existing instance in the task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(makeArgs(category, query, href));
        context.startActivity(intent);
        // Only an Activity can override the pending transition, so other contexts use the default
        // animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    private static Bundle makeArgs(int category, String query, String href) {
        Bundle args = new Bundle();
        args.putInt(Key.SEARCH_CATEGORY, category);
        args.putString(Key.SEARCH_STRING, query);
        args.putString(Key.URL_KEY, href);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the existing fragment, so both the
        // fragment and the analytics screen name are set only on this first-creation path.
        if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
            Bundle args = getIntent().getExtras();
            // With no extras, or no category in them, the category defaults to tracks.
            int type = SearchAdapter.CATEGORY_TRACK;
            if (args != null) {
                type = args.getInt(Key.SEARCH_CATEGORY, SearchAdapter.CATEGORY_TRACK);
            }
            SearchMoreFragment searchMoreFragment = SearchMoreFragment.newInstance(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, searchMoreFragment, null)
                    .commit();

            switch (type) {
                case SearchAdapter.CATEGORY_TRACK:
                    setGoogleAnalyticsScreenName("SearchMoreTracks");
                    break;
                case SearchAdapter.CATEGORY_ARTIST:
                    setGoogleAnalyticsScreenName("SearchMoreArtists");
                    break;
                case SearchAdapter.CATEGORY_ALBUM:
                    setGoogleAnalyticsScreenName("SearchMoreAlbums");
                    break;
                default:
                    setGoogleAnalyticsScreenName("SearchMore");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the back handling so the closing screen slides out to the right, the
        // reverse of the entry animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
