package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.discover.DiscoverAnalytics;
import com.sonyericsson.trackid.activity.playlist.PlaylistsActivity;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.playlist.PlaylistsCardAdapter;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.font.Font;

/**
 * Class for presenting an ArrayList of Playlist objects in a chart style card
 */
public class PlaylistsCard extends FrameLayout {

    private static final String POPULAR_PLAYLISTS = "PopularPlaylists";
    private RecyclerView mRecyclerView;
    private RelativeLayout mHeader;
    private TextView mTitle;
    private TextView mCountry;
    private String mProvider;

    /**
     * Constructor
     * @param context application context
     */
    public PlaylistsCard(Context context) {
        super(context);
        inflate(context, R.layout.grid_card, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRecyclerView = Find.view(this, R.id.chart_list);
        mHeader = Find.view(this, R.id.header);
        mTitle = Find.view(this, R.id.title_view);
        mCountry = Find.view(this, R.id.country_view);

        Font.setRobotoRegularOn(mTitle);
    }

    /**
     * Sets content for this view
     * @param data the content to be put in the view, the provider is found in data.object
     * @param allowResize whether or not to show the header with title and more button
     * @param limit the maximum number of items in this card
     */
    public void bindData(ListViewData data, boolean allowResize, int limit) {
        // The cast needs data.object to be a String or null; any other type throws
        // ClassCastException here.
        mProvider = (String) data.object;

        // The flag is true only for limits above 2, so a limit of 2 passes false and 3 passes
        // true.
        PlaylistsCardAdapter adapter = new PlaylistsCardAdapter(getContext(), limit > 2);
        adapter.setLimit(limit);
        adapter.setUseBottomPadding(false);
        adapter.setProvider(mProvider);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        // This card never shows the country line, whatever an earlier bind left there.
        mCountry.setVisibility(GONE);

        Font.setRobotoRegularOn(mTitle);
        Font.setRobotoLightOn(mCountry);

        if (allowResize) {
            mHeader.setVisibility(VISIBLE);
            mTitle.setText(Res.string(R.string.discover_popular_playlists));
            // Only the label gets styled; the listener goes on the whole card, so a tap anywhere
            // on it opens the full list.
            setupMoreButton();
        } else {
            mHeader.setVisibility(GONE);
            setOnClickListener(null);
        }
    }

    private void setupMoreButton() {
        TextView more = Find.view(this, R.id.more_view);
        Font.setRobotoBoldOn(more);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mProvider when tapped, so a later bindData changes which
                // provider is opened without re-registering.
                DiscoverAnalytics.moreButtonClicked(POPULAR_PLAYLISTS);

                Bundle bundle = new Bundle();
                bundle.putString("provider", mProvider);
                BaseActivity.start(getContext(), bundle, PlaylistsActivity.class, 1);
            }
        });
    }
}
