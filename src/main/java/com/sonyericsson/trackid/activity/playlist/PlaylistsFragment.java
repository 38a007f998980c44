/*
 * Shows the list of playlists. The adapter is created once in onCreate and given the "provider"
 * extra from the host activity's intent. It is attached to the RecyclerView each time a view is
 * created and detached when that view is destroyed. The activity title is also set here. Scrolling
 * reports user navigation to the mini player.
 */
package com.sonyericsson.trackid.activity.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.playlist.PlaylistsAdapter;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;

/**
 * Shows a list of playlists.
 */
public class PlaylistsFragment extends Fragment {

    private PlaylistsAdapter mPlaylistsAdapter;
    private RecyclerView mRecyclerView;
    private MusicMiniPlayerView mMusicMiniPlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than in onCreateView, so the adapter and its provider survive
        // view recreation.
        mPlaylistsAdapter = new PlaylistsAdapter(getContext());
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the adapter receives that
            // null as it is.
            String provider = intent.getStringExtra("provider");
            mPlaylistsAdapter.setProvider(provider);
        }

        getActivity().setTitle(Res.string(R.string.discover_popular_playlists));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        mRecyclerView = Find.view(view, R.id.recycler_view);
        mRecyclerView.setAdapter(mPlaylistsAdapter);
        setupScrollListener(view);

        return view;
    }

    private void setupScrollListener(View view) {
        mMusicMiniPlayerView = Find.view(view, R.id.mini_music_player);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mMusicMiniPlayerView.userNavigatesInUx();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter, which outlives the view, from the destroyed RecyclerView.
        mRecyclerView.setAdapter(null);
    }
}
