/*
 * Shows the full result list for one search category. The query from the arguments is used only in
 * the title, the href is the URL the loader fetches, and the category picks one of three adapters.
 * Loader 0 is started in onCreate; onLoadFinished gives the SearchResponse to the adapter and
 * hides the loading view. The three adapters share setData through a base class, and each reads
 * one list from the response.
 */
package com.sonyericsson.trackid.activity.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.BaseHorizontalItemDecoration;
import com.sonyericsson.trackid.search.SearchAdapter;
import com.sonyericsson.trackid.search.SearchListAlbum;
import com.sonyericsson.trackid.search.SearchListArtist;
import com.sonyericsson.trackid.search.SearchListTrack;
import com.sonyericsson.trackid.search.SearchLoader;
import com.sonyericsson.trackid.search.json.SearchResponse;
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Fragment listing more search results of a single category.
 */
public class SearchMoreFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private View mLoadingView;
    private String mSearchString = "";
    private String mMoreHref = "";
    private SearchMoreBaseAdapter mAdapter;
    private int mType;

    public static SearchMoreFragment newInstance(Bundle args) {
        SearchMoreFragment searchFragment = new SearchMoreFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing keys fall back to empty strings and the track category.
        mSearchString = getArguments().getString(Key.SEARCH_STRING, "");
        mMoreHref = getArguments().getString(Key.URL_KEY, "");
        mType = getArguments().getInt(Key.SEARCH_CATEGORY, SearchAdapter.CATEGORY_TRACK);
        // initLoader reuses an existing loader 0, for example across a configuration change, so
        // onCreateLoader runs only when none exists yet.
        getLoaderManager().initLoader(0, null, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_more_fragment, container, false);

        String title = "";

        // The category chooses the adapter and puts the query into the matching title string.
        switch (mType) {
            case SearchAdapter.CATEGORY_TRACK:
                mAdapter = new SearchMoreTracksAdapter();
                title = Res.string(R.string.search_tracks_with, mSearchString);
                break;
            case SearchAdapter.CATEGORY_ALBUM:
                mAdapter = new SearchMoreAlbumsAdapter();
                title = Res.string(R.string.search_albums_with, mSearchString);
                break;
            case SearchAdapter.CATEGORY_ARTIST:
                mAdapter = new SearchMoreArtistsAdapter();
                title = Res.string(R.string.search_artists_with, mSearchString);
                break;
            default:
                break;
        }

        // The title is set only when the activity has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
        mLoadingView = Find.view(view, R.id.loading_view);
        RecyclerView recyclerView = Find.view(view, R.id.search_results_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.get()));
        recyclerView.addItemDecoration(new ItemDecoration());
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // The href is parsed as given; the loader is built from this URI, not from the query text.
        Uri uri = Uri.parse(mMoreHref);
        Loader<SearchResponse> loader = new SearchLoader(uri);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object searchResponse) {
        mAdapter.setData((SearchResponse) searchResponse);
        // The loading view is hidden once the first response arrives and nothing shows it again.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // NOP
    }

    /**
     * Every row except the last is decorated; with three rows, rows 0 and 1 are.
     */
    private static class ItemDecoration extends BaseHorizontalItemDecoration {

        @Override
        public boolean isDecorated(View visibleView, RecyclerView parent) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            int nextItemPosition = parent.getChildAdapterPosition(visibleView) + 1;
            return nextItemPosition < adapter.getItemCount();
        }
    }

    /**
     * An inner class so the subclasses can call getActivity(); data stays null until the loader
     * delivers a response.
     */
    private abstract class SearchMoreBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected SearchResponse data;

        public void setData(SearchResponse data) {
            this.data = data;
            // The whole list is redrawn, because the response replaces every row at once.
            notifyDataSetChanged();
        }

    }

    private class SearchMoreTracksAdapter extends SearchMoreBaseAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            // There is one row type, so the view type argument is ignored and each holder wraps a
            // new row view.
            return new SearchListTrack.ViewHolder(
                    new SearchListTrack(getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                int position) {
            // The response item at this position is wrapped in the row's Data type and bound
            // through the BindableView cast of the row view.
            SearchListTrack.Data moreData = new SearchListTrack.Data(
                    data.tracks.get(position));
            ((AdapterUtils.BindableView) viewHolder.itemView).init(viewHolder, moreData);
        }

        @Override
        public int getItemCount() {
            // A null response counts as no rows, so the list is empty before loading finishes.
            return data == null ? 0 : data.tracks.size();
        }
    }

    private class SearchMoreArtistsAdapter extends SearchMoreBaseAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            return new SearchListArtist.ViewHolder(
                    new SearchListArtist(getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                int position) {
            SearchListArtist.Data moreData = new SearchListArtist.Data(
                    data.artists.get(position));
            ((AdapterUtils.BindableView) viewHolder.itemView).init(viewHolder, moreData);
        }

        @Override
        public int getItemCount() {
            // Same pattern as the track adapter, reading the artists list.
            return data == null ? 0 : data.artists.size();
        }
    }

    private class SearchMoreAlbumsAdapter extends SearchMoreBaseAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            return new SearchListAlbum.ViewHolder(
                    new SearchListAlbum(getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                int position) {
            SearchListAlbum.Data moreData = new SearchListAlbum.Data(
                    data.albums.get(position));
            ((AdapterUtils.BindableView) viewHolder.itemView).init(viewHolder, moreData);
        }

        @Override
        public int getItemCount() {
            // Same pattern, reading the albums list.
            return data == null ? 0 : data.albums.size();
        }
    }
}
