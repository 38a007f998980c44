/*
 * Drives the search screen around the shared SearchString value, which holds the current query.
 * Typing in the action bar SearchView sets that value after a debounce delay; submitting sets it
 * at once and records it in SearchHistory. When the string changes, onChanged(String) restarts
 * loader 0, onCreateLoader builds a SearchLoader for the current string, and onLoadFinished passes
 * the SearchResponse to the results adapter. The recycler view shows the history adapter for an
 * empty query and the results adapter otherwise. showHideViewsBasedOnState recomputes the adapter
 * and the no-network, no-results and loading views from the query, network state, mIsLoading and
 * adapter data, and it runs after each of these changes.
 */
package com.sonyericsson.trackid.activity.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.components.BaseHorizontalItemDecoration;
import com.sonyericsson.trackid.search.SearchAdapter;
import com.sonyericsson.trackid.search.SearchHistory;
import com.sonyericsson.trackid.search.SearchHistoryAdapter;
import com.sonyericsson.trackid.search.SearchListAlbum;
import com.sonyericsson.trackid.search.SearchListArtist;
import com.sonyericsson.trackid.search.SearchListTrack;
import com.sonyericsson.trackid.search.SearchLoader;
import com.sonyericsson.trackid.search.SearchSessionTracker;
import com.sonyericsson.trackid.search.SearchString;
import com.sonyericsson.trackid.search.json.SearchResponse;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Ping;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Timer;

import java.util.List;

/**
 * Fragment to handle search. Contains all Controller/logic code for search.
 */
public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchHistory.Listener,
        SearchString.Listener, NetworkMonitor.NetworkChangeListener {

    /**
     * Debounce delay passed to Timer.startTimer; each keystroke restarts the timer, so only text
     * left unchanged for this long becomes the search string.
     */
    private static final long SEARCH_DELAY = 250L;
    private SearchAdapter mSearchAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Pending debounce timer from onQueryTextChange; null when none is scheduled.
     */
    private Timer mTimer;
    /**
     * Set in onCreateLoader and cleared in onLoadFinished; it is read only to decide whether the
     * loading view shows.
     */
    private boolean mIsLoading;
    private TextView mNoResultsView;
    private TextView mNoNetworkView;
    private View mLoadingView;

    /**
     * The args bundle is attached unchanged as the fragment's arguments.
     */
    public static SearchFragment create(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state the query starts empty, so a new fragment opens on the history list;
        // after recreation it restores the string saved in onSaveInstanceState.
        String query = "";
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(Key.SEARCH_STRING, "");
        }
        SearchString.set(query);
        Ping.send();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network state may have changed while paused, so the views are refreshed right after
        // registering.
        NetworkMonitor.getInstance().addNetworkChangeListener(this);
        showHideViewsBasedOnState();
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkMonitor.getInstance().removeNetworkChangeListener(this);
        // Leaving the screen also hides the keyboard, so it does not stay on screen over the next
        // one.
        hideSoftKeyboard();
    }

    @Override
    public void onNetworkConnected() {
        showHideViewsBasedOnState();
        // Re-runs the search for the current SearchString once a connection is available again.
        getLoaderManager().restartLoader(0, null, SearchFragment.this);
    }

    @Override
    public void onNetworkDisconnected() {
        showHideViewsBasedOnState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);

        setupBackground(view);

        mNoNetworkView = Find.view(view, R.id.no_network);
        mNoResultsView = Find.view(view, R.id.no_search_results);
        // Both adapters are created here, and showHideViewsBasedOnState picks between them by
        // whether the query is empty.
        mSearchAdapter = new SearchAdapter(getActivity());
        mSearchHistoryAdapter = new SearchHistoryAdapter();
        mRecyclerView = Find.view(view, R.id.search_results_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mRecyclerView.addItemDecoration(new ItemDecoration());
        mRecyclerView.addOnScrollListener(getOnScrollListener());
        mLoadingView = Find.view(view, R.id.loading_view);

        // Loads the stored history once up front; later changes arrive through onChanged().
        mSearchHistoryAdapter.setData(SearchHistory.get());
        setupSearchView();

        SearchHistory.addListener(this);
        SearchString.addListener(this);

        // restartLoader, not initLoader, so the new view loads whatever SearchString holds now
        // instead of reusing an older loader's result.
        getLoaderManager().restartLoader(0, null, this);

        return view;
    }

    /**
     * Waits for the first layout pass, then asks BlurredBackgroundHolder for a bitmap; the
     * isResumed check drops a result that arrives after the fragment has left the resumed state.
     */
    private void setupBackground(View view) {
        final ImageView blur = Find.view(view, R.id.blurred_background);

        ViewUtils.addOnGlobalLayoutListener(blur,
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BlurredBackgroundHolder.getBitmap(new BlurredBackgroundHolder.Listener() {
                                    @Override
                                    public void onBitmapReady(Bitmap result) {
                                        if (isResumed()) {
                                            if (result != null) {
                                                // Crops a strip from the top of the bitmap whose
                                                // height is 20% of the status bar; for a 75 px
                                                // status bar, deleteTop *= 0.2f narrows 15.0 to 15,
                                                // so the copy starts at y = 15 and is 15 px shorter.
                                                int deleteTop = getStatusBarHeight();
                                                deleteTop *= 0.2f;
                                                Bitmap resizedResult = Bitmap.createBitmap(
                                                        result,
                                                        0,
                                                        deleteTop,
                                                        result.getWidth(),
                                                        result.getHeight() - deleteTop);
                                                if (resizedResult != null) {
                                                    blur.setImageBitmap(resizedResult);
                                                }
                                            } else {
                                                // If no blurred bitmap is available, a dark
                                                // translucent colour stands in as the background.
                                                blur.setBackgroundColor(Res.color(R.color.black_transparent_background_dark_color));
                                            }
                                            // Both branches fade the view in, because the
                                            // background starts hidden until a result arrives.
                                            ViewUtils.fadeInView(blur, 1000);
                                        }
                                    }
                                }
                        );
                    }
                });

        // Background transparency shadow
        View transparencyShadow = Find.view(view, R.id.background_transparency_overlay);
        // Tapping the overlay outside the search content hides the keyboard and finishes the
        // hosting activity.
        transparencyShadow.setAlpha(1f);
        transparencyShadow.setOnClickListener(blurredBackgroundClickListener());
    }

    private View.OnClickListener blurredBackgroundClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                getActivity().finish();
            }
        };
    }

    /**
     * Reads the platform "status_bar_height" dimension by name; getIdentifier returns 0 when it is
     * missing, and the height is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting to drag the list hides the keyboard; other scroll states do nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftKeyboard();
                }
            }
        };
    }

    /**
     * Uses the recycler view's window token to hide the keyboard, then clears focus from the
     * SearchView found in the activity so it does not reopen the keyboard.
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
                SearchView v = Find.view(activity, R.id.actionbar_search_view);
                v.clearFocus();
            }
        }
    }

    /**
     * Hides/shows views depending on state. This method
     * should be the last call in a method that alters the state to ensure the
     * state of views
     */
    private void showHideViewsBasedOnState() {
        // TextUtils.isEmpty treats null as empty, so a null query also shows history.
        String searchString = SearchString.get();
        boolean isEmptyString = TextUtils.isEmpty(searchString);

        RecyclerView.Adapter adapter;
        if (isEmptyString) {
            adapter = mSearchHistoryAdapter;
        } else {
            adapter = mSearchAdapter;
        }

        // The adapter is swapped only when the wanted one differs, so repeated state refreshes
        // leave the current list alone.
        if (mRecyclerView.getAdapter() != adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        boolean isOnline = NetworkMonitor.getInstance().isOnline();

        mNoNetworkView.setVisibility(isOnline ? View.GONE : View.VISIBLE);

        // "No results" needs a non-empty query, a response already set (data not null) and zero
        // items, so it stays hidden before the first response arrives.
        boolean noResultsView = !isEmptyString
                && mSearchAdapter.getData() != null
                && mSearchAdapter.getItemCount() == 0;

        mNoResultsView.setVisibility(noResultsView ? View.VISIBLE : View.GONE);

        if (noResultsView) {

            // A query with non-Latin characters gets its own message instead of the generic "no
            // results" text.
            if (!SearchString.isLatin()) {
                mNoResultsView.setText(Res.string(R.string.toast_cannot_use_other_than_latin_chars));
            } else {
                mNoResultsView.setText(Res.string(R.string.search_no_results_found));
            }
        }

        // The spinner needs no response yet, a running load and a connection; once a response is
        // set, later reloads keep showing the old results instead of the spinner.
        boolean showLoadindView = mSearchAdapter.getData() == null
                && mIsLoading
                && isOnline;

        mLoadingView.setVisibility(showLoadindView ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in onCreateView, so the static registries stop calling into
        // this fragment after its views are gone.
        SearchHistory.removeListener(this);
        SearchString.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the query after recreation.
        outState.putString(Key.SEARCH_STRING, SearchString.get());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onChanged(String query) {
        // The text is rewritten only when it differs, so a change that came from typing does not
        // reset the field; passing false means no submit is triggered.
        if (!query.equals(mSearchView.getQuery().toString())) {
            mSearchView.setQuery(query, false);
        }

        // The loader reads SearchString when it is created, so every change needs a restart.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onChanged() {
        // History changed, so the list is refreshed; it shows only while the query is empty.
        List<String> data = SearchHistory.get();
        mSearchHistoryAdapter.setData(data);
        showHideViewsBasedOnState();
    }

    /**
     * The SearchView lives in the activity's action bar, so it is found through the activity
     * rather than the fragment view.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        mSearchView = Find.view(getActivity(), R.id.actionbar_search_view);
        mSearchView.setIconified(false);

        mSearchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));

        mSearchView.setIconifiedByDefault(false);

        mSearchView.setQuery(SearchString.get(), false);

        mSearchView.setQueryHint(getResources().getString(R.string.search_help));

        // The maximum width is the decor view's width at the moment this runs.
        mSearchView.setMaxWidth(getActivity().getWindow()
                .getDecorView().getWidth());

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting skips the debounce: the string is set at once and stored in history;
                // returning true tells SearchView the query was handled, so its default search
                // action does not run.
                SearchString.set(query);
                SearchSessionTracker.begin();
                SearchHistory.add(query);
                hideSoftKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // Each keystroke cancels the previous timer, so only the last text within the
                // delay is searched.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                mTimer = Timer.startTimer(SEARCH_DELAY, new Runnable() {
                    @Override
                    public void run() {

                        Activity activity = getActivity();
                        // The timer may fire after the fragment has detached or while the activity
                        // is finishing; in that case the text is dropped.
                        if (activity != null
                                && !activity.isFinishing()) {
                            // async
                            SearchString.set(newText);
                            SearchSessionTracker.begin();
                        }
                    }
                });
                return true;
            }
        });

        ViewUtils.addOnGlobalLayoutListener(mSearchView, new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                // Runs on global layout, after the SearchView is laid out, so it can take focus
                // and the keyboard can open for it.
                mSearchView.requestFocus();
                showSoftKeyboard();
            }
        });
    }

    private void showSoftKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the keyboard's current state, with SHOW_FORCED used for
                // the showing case.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Set before the view refresh below, so the loading view can appear while the search runs.
        mIsLoading = true;
        Loader<SearchResponse> loader = new SearchLoader(SearchString
                .get());
        showHideViewsBasedOnState();
        return loader;
    }

    /**
     * No references to the loader's data are held here, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // NOP
    }

    @Override
    public void onLoadFinished(Loader loader, Object searchResponse) {
        // Clears the flag first, so the refresh below hides the spinner and can show "no results"
        // for an empty response.
        mIsLoading = false;
        mSearchAdapter.setData((SearchResponse) searchResponse);
        showHideViewsBasedOnState();
    }

    /**
     * A static class has no fragment, so the bottom padding is read through the application
     * context.
     */
    private static class ItemDecoration extends BaseHorizontalItemDecoration {

        private final int offset;

        public ItemDecoration() {
            Context context = TrackIdApplication.getAppContext();
            offset = context.getResources().getDimensionPixelOffset(R.dimen.search_list_padding);
        }

        /**
         * Only track, album and artist rows that have a next row that is not a header are
         * decorated; for rows [header, track, track, header, album], the track at 1 is decorated,
         * the track at 2 is not (a header follows) and the album at 4 is not (it is last).
         */
        @Override
        public boolean isDecorated(View visibleView, RecyclerView parent) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(visibleView);
            boolean isDecorated = false;
            int adapterPosition = viewHolder.getAdapterPosition();

            if (viewHolder instanceof SearchListAlbum.ViewHolder
                    || viewHolder instanceof SearchListTrack.ViewHolder
                    || viewHolder instanceof SearchListArtist.ViewHolder) {
                int nextItemPosition = adapterPosition + 1;
                RecyclerView.Adapter adapter = parent.getAdapter();
                boolean isLastView = nextItemPosition == adapter.getItemCount();
                if (!isLastView) {
                    if (adapter.getItemViewType(nextItemPosition) != SearchAdapter.VIEW_TYPE_HEADER) {
                        isDecorated = true;
                    }
                }
            }
            return isDecorated;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state) {

            int nextItemPosition = parent.getChildAdapterPosition(view) + 1;
            RecyclerView.Adapter adapter = parent.getAdapter();
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

            // History rows always take the base offsets.
            if (viewHolder instanceof SearchHistoryAdapter.ViewHolder) {
                super.getItemOffsets(outRect, view, parent, state);
            } else {
                if (adapter instanceof SearchAdapter) {

                    // The last results row of each section, whether before a header or at the end
                    // of the list, gets only a bottom gap of offset; in [header, track, track,
                    // header, album], rows 2 and 4 get it.
                    if (nextItemPosition == adapter.getItemCount()
                            || adapter.getItemViewType(nextItemPosition)
                            == SearchAdapter.VIEW_TYPE_HEADER) {
                        outRect.set(0, 0, 0, offset);
                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        }
    }
}
