/*
 * Shows one playlist. Creating the view shows a loading view, binds the app bar from the fragment
 * arguments and restarts the playlist loader. The loader's result reaches addContent through
 * onLoadFinished. A non-null result fills the app bar and adapter and logs analytics, once per
 * populated adapter. A null result shows the offline message and registers a network listener that
 * reloads on reconnect, or shows an error toast when the device is online. onDestroyView removes
 * that listener.
 */
package com.sonyericsson.trackid.activity.playlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.Playlist;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.playlist.PlaylistAdapter;
import com.sonyericsson.trackid.playlist.PlaylistAnalytics;
import com.sonyericsson.trackid.playlist.PlaylistAppBar;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Shows a playlist.
 */
public class PlaylistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Playlist> {
    private RecyclerView mRecyclerView;
    private PlaylistAppBar mAppBarLayout;
    private PlaylistAdapter mPlaylistAdapter;
    private View mLoadingView;
    /**
     * Set only after a failed load while offline. It is kept so it can be unregistered before the
     * retry or when the view is destroyed.
     */
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;
    private MusicMiniPlayerView mMusicMiniPlayerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        mRecyclerView = Find.view(view, R.id.recycler_view);
        setupAppBar(view);
        setupScrollListener(view);
        // Must run after mRecyclerView and mAppBarLayout are looked up, because loadContent uses
        // both.
        loadContent(view);
        return view;
    }

    private void setupAppBar(View view) {
        mAppBarLayout = Find.view(view, R.id.appBar);
    }

    private void setupScrollListener(View view) {
        mMusicMiniPlayerView = Find.view(view, R.id.mini_music_player);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event is reported to the mini player as user navigation.
                mMusicMiniPlayerView.userNavigatesInUx();
            }
        });
    }

    private void showLoadingView(View view) {
        mLoadingView = Find.view(view, R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        // Uses getView() because it is reached from the loader callback, not from view creation. A
        // missing empty view is skipped.
        TextView textView = Find.view(getView(), R.id.empty_view);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoNetwork(View view) {
        TextView textView = Find.view(view, R.id.empty_view);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the offline text and shows the loading view before loading starts. The network
     * listener calls this again to retry.
     */
    private void loadContent(View view) {
        hideNoNetwork(view);
        showLoadingView(view);
        Bundle args = getArguments();
        // restartLoader discards any existing loader with this id and its data, so each call
        // starts a fresh download.
        getLoaderManager().restartLoader(LoaderId.PLAYLIST.ordinal(), args, this);
        if (args != null) {
            // Binds the app bar from the arguments right away, so it shows content before the
            // download finishes. addContent binds it again from data.head.
            mAppBarLayout.bind(args);
        }
    }

    private void addContent(Playlist data) {
        // Skips the result when no view has been created yet.
        if (mRecyclerView != null) {
            hideLoadingView();
            if (data != null) {
                // Populates only the first time. A later delivery after the adapter has data is
                // ignored, so analytics is not logged twice.
                if (mPlaylistAdapter == null || !mPlaylistAdapter.isPopulated()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAppBarLayout.bind(data.head);
                    setupAdapter(data);
                    PlaylistAnalytics.trackPlaylistOpened(data.head.id, data.head.name);
                }
            } else {
                // Example: offline with a null result shows the empty view and registers a
                // listener. On reconnect the listener removes itself and runs loadContent again. A
                // null result while online shows a toast and does not retry.
                if (!NetworkMonitor.getInstance().isOnline()) {
                    showNoNetwork();
                    // Drops any earlier listener, so repeated offline failures leave at most one
                    // registered.
                    if (mNetworkChangeListener != null) {
                        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
                    }
                    mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
                        @Override
                        public void onNetworkConnected() {
                            // One-shot: the listener unregisters itself before reloading, so a
                            // later reconnect does not start another load.
                            NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
                            loadContent(getView());
                        }

                        @Override
                        public void onNetworkDisconnected() {
                            // don't care
                        }
                    };
                    NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
                } else {
                    Toast.makeText(AppContext.get(), Res.string(R.string.playlist_error_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setupAdapter(Playlist data) {
        mPlaylistAdapter = new PlaylistAdapter(getContext());
        mRecyclerView.setAdapter(mPlaylistAdapter);
        mPlaylistAdapter.setData(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the monitor cannot call loadContent after the view is gone.
        if (mNetworkChangeListener != null) {
            NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
            mNetworkChangeListener = null;
        }
        mRecyclerView.setAdapter(null);
    }

    @Override
    public Loader<Playlist> onCreateLoader(int id, Bundle args) {
        // The loader reads its URL from the same bundle that loadContent passes to restartLoader.
        return new PlaylistLoader(args);
    }

    @Override
    public void onLoadFinished(Loader<Playlist> loader, Playlist data) {
        addContent(data);
    }

    @Override
    public void onLoaderReset(Loader<Playlist> loader) {
    }
}
