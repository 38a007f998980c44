/*
 * A flux page fragment for DetailsActivity that leaves room for the bottom mini player and reports
 * scrolling to it. After the base view is created, it registers a scroll listener that calls
 * userNavigatesInUx on the activity's mini player, and it removes the listener when the view is
 * destroyed. Each applied flux config passes the page's self URL to the activity.
 */
package com.sonyericsson.trackid.activity.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.ui.FluxFragment;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;

/**
 * The DetailsFragment used in the {@link DetailsActivity}
 */
public class DetailsFragment extends FluxFragment {
    private RecyclerView.OnScrollListener mScrollListener;
    private MusicMiniPlayerView mMusicMiniPlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFluxAdapter.addBottomPlayerPadding();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupScrollListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with setupScrollListener in onCreateView, so each view creation leaves only
        // one listener attached.
        mRecyclerView.removeOnScrollListener(mScrollListener);
    }

    @Override
    protected void applyFluxConfig(boolean clear) {
        super.applyFluxConfig(clear);
        DetailsActivity detailsActivity = (DetailsActivity) getActivity();
        // getActivity is null after detach and mPageConfig may not be set yet, so both are
        // checked.
        if (detailsActivity != null && mPageConfig != null) {
            detailsActivity.setCurrentUrl(mPageConfig.self);
        }
    }

    private void setupScrollListener() {
        // The mini player is looked up in the activity's layout, so that layout must contain
        // mini_music_player for the scroll callback to work.
        mMusicMiniPlayerView = (MusicMiniPlayerView) getActivity().findViewById(
                R.id.mini_music_player);
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mMusicMiniPlayerView.userNavigatesInUx();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }
}
