/*
 * Shows the stored history as a list whose adapter model reads the shared History from
 * HistoryHolder on every call, so rows always reflect its current contents. setup must run first:
 * it stores the host callback, starts a one-time background read of a stored preference value,
 * installs the scroll listener and attaches the adapter. Once that value is known and history is
 * non-empty, an introduction header row is inflated and added at the top. Scrolling past it or
 * creating a history item stores value 2 and hides it. layoutChildren watches the item count to
 * re-check the header and notify the host, and detaching drops the host and unregisters the
 * history listener.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Settings;

/**
 * This is the list view that shows the list of stored history items
 */
public class HistoryListView extends ListView {

    private static final String SHARED_PREFS_NEW_HISTORY_UI_FLAG = "last-history-ui-used";
    /**
     * Value stored once the user has moved past the introduction; any other stored value leaves
     * the introduction eligible to be shown.
     */
    private static final int SHARED_PREFS_NEW_HISTORY_UI_FLAG_VALUE = 2;
    private View introductionListRow;
    /**
     * Item count seen at the previous layout; it starts at 0, so the first layout that finds items
     * triggers the header check and the host callback.
     */
    private int itemCountForHistoryListChanged;
    private HistoryListInterface historyListInterface;
    private History.Listener historyListener;
    /**
     * Static, so it is shared by every instance; it stays null until the background read finishes,
     * and while null the introduction header is never added.
     */
    private static Integer newHistorySharedPrefsValue;

    public HistoryListView(Context context) {
        super(context);
    }

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setup this view
     * @param bottomItemPadding the padding of the last history row, to cover up for any
     * bottom view at the bottom of the activity
     */
    protected void setup(final HistoryListInterface historyListInterface, final int bottomItemPadding) {
        // Stored before the preference read starts, because that read's completion callback
        // notifies this interface.
        this.historyListInterface = historyListInterface;

        // The read is asynchronous, so the adapter below is attached before the value arrives and
        // the header is added later in onPostExecute.
        readSharedPreferences();
        setupListScrollListener();
        HistoryAdapter historyAdapter = createHistoryAdapter(bottomItemPadding);
        setAdapter(historyAdapter);
    }

    /***
     * @return true if introduction view is displayed
     */
    public boolean isDisplayingIntroductionView() {
        boolean retVal = false;
        if (introductionListRow != null) {
            // The introduction counts as displayed only while its inner container is VISIBLE; once
            // hidden, the row itself stays in the list.
            View introductionContainer = introductionListRow.findViewById(R.id.history_introduction_container);
            retVal = introductionContainer.getVisibility() == VISIBLE;
        }
        return retVal;
    }

    /**
     * @return true if the last item in the list is visible, note that first item
     * does not need to be visible, only the last one at the bottom of the list
     */
    public boolean isLastListItemVisible() {
        // Uses the superclass position because the override below subtracts the header; getCount
        // includes the header. Example: header plus 5 items gives count 6, so a last visible
        // position of 5 returns true.
        int lastItemVisible = super.getLastVisiblePosition();
        int count = getCount();
        return lastItemVisible == count - 1;
    }

    @Override
    public int getLastVisiblePosition() {
        // Shifts positions so they match the history adapter whenever a header row exists, even if
        // it is hidden. Example: header present and super returns 4, so 3 is returned.
        int lastVisible = super.getLastVisiblePosition();
        if (introductionListRow != null) {
            lastVisible--;
        }
        return lastVisible;
    }

    /**
     * Setup the list view scroll listener, used for analytics
     */
    private void setupListScrollListener() {
        OnScrollListener onScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //NOP
            }

            @Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {

                // The header is row 0, so a first visible row above 0 means the introduction has
                // started to scroll away, which counts as accepting the new UI.
                if (isDisplayingIntroductionView() && firstVisibleItem > 0) {
                    setNewUiApproved();
                }
                if (historyListInterface != null) {
                    historyListInterface.onHistoryListScrolled();
                }
                ApplicationSessionEvents sessionEvents =
                        ApplicationSessionEvents.getInstance();
                // Records the visible range as a start and an exclusive end. Example: first row 2
                // with 4 rows visible records 2 and 6.
                sessionEvents.setHistoryScrollValue(
                        firstVisibleItem,
                        firstVisibleItem + visibleItemCount
                );
            }
        };

        setOnScrollListener(onScrollListener);
    }

    private void setupListIntroductionHeaderView() {
        // False once a header exists, so repeated calls from layoutChildren never add a second
        // header.
        boolean addThisView = shouldIntroductionViewBeAdded();
        if (addThisView) {
            Context context = getContext();
            if (context != null) {
                LayoutInflater layoutInflater =
                        LayoutInflater.from(context);
                introductionListRow =
                        layoutInflater.inflate(R.layout.history_introduction, null);
                SystemBarsUtil.addViewTopPadding(
                        introductionListRow.findViewById(R.id.history_introduction_container));

                // On older platforms the header is added while the adapter is detached
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ListAdapter listAdapter = getAdapter();
                    setAdapter(null);
                    addHeaderView(introductionListRow);
                    setAdapter(listAdapter);
                } else {
                    addHeaderView(introductionListRow);
                }
            }
        }
    }

    /**
     * Once a header is added, getAdapter returns a HeaderViewListAdapter, so the HistoryAdapter is
     * unwrapped from it; any other adapter type yields null and an error log.
     */
    public HistoryAdapter getHistoryAdapter() {
        HistoryAdapter historyAdapter = null;
        ListAdapter listAdapter = getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            historyAdapter = (HistoryAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else if (getAdapter() instanceof HistoryAdapter) {
            historyAdapter = (HistoryAdapter) listAdapter;
        } else {
            Log.e("Cannot cast list adapter, neither HeaderViewListAdapter or HistoryAdapter");
        }
        return historyAdapter;
    }

    private boolean shouldIntroductionViewBeAdded() {
        // All four conditions are needed: no header yet, at least one history item, the preference
        // already read, and a stored value other than 2. Example: stored value 1 with 3 items
        // returns true.
        return introductionListRow == null
                && HistoryHolder.getHistory().size() != 0
                && newHistorySharedPrefsValue != null
                && newHistorySharedPrefsValue != SHARED_PREFS_NEW_HISTORY_UI_FLAG_VALUE;
    }

    private void readSharedPreferences() {
        // The read runs only while the static cache is empty, so later instances reuse the cached
        // value and get no count callback from here.
        if (newHistorySharedPrefsValue == null) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return Settings.getInt(SHARED_PREFS_NEW_HISTORY_UI_FLAG);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // onPostExecute runs on the UI thread, so the header can be added here, and
                    // the host is told the row count changed because the header adds a row.
                    newHistorySharedPrefsValue = result;
                    setupListIntroductionHeaderView();
                    if (historyListInterface != null) {
                        historyListInterface.onHistoryListItemCountChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * Nothing is stored once the host has been cleared on detach. Caching 2 as well makes
     * shouldIntroductionViewBeAdded false from then on.
     */
    private void setNewUiApproved() {
        if (historyListInterface != null) {
            Settings.setInt(SHARED_PREFS_NEW_HISTORY_UI_FLAG, SHARED_PREFS_NEW_HISTORY_UI_FLAG_VALUE);
            newHistorySharedPrefsValue = SHARED_PREFS_NEW_HISTORY_UI_FLAG_VALUE;
            hideIntroductionRow();
        }
    }

    private void hideIntroductionRow() {
        if (introductionListRow != null) {
            // The container is hidden rather than the header removed, so introductionListRow stays
            // non-null and getLastVisiblePosition keeps subtracting one.
            introductionListRow.findViewById(R.id.history_introduction_container).setVisibility(View.GONE);
            if (historyListInterface != null) {
                historyListInterface.hideTapHereToTrackIntroductionStyleView();
            }
        }
    }

    private HistoryAdapter createHistoryAdapter(final int bottomItemPadding) {
        // Kept in a field so onDetachedFromWindow can unregister the same instance.
        historyListener = new History.Listener() {
            @Override
            public void onHistoryChanged() {
                HistoryAdapter adapter = getHistoryAdapter();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHistoryItemCreated() {
                HistoryListView.this.setNewUiApproved();
            }
        };
        HistoryHolder.getHistory().addListener(historyListener);

        // The model keeps no copy; every count and item is read from the shared History at call
        // time.
        HistoryAdapter.HistoryAdapterModel historyAdapterModel = new HistoryAdapter.HistoryAdapterModel() {
            @Override
            public int getCount() {
                return HistoryHolder.getHistory().size();
            }

            @Override
            public HistoryItem getItem(int position) {
                History history = HistoryHolder.getHistory();
                HistoryItem historyItem = history.get(position);
                return historyItem;
            }

            @Override
            public boolean includeFeed() {
                History history = HistoryHolder.getHistory();
                boolean isHistoryLoaded = history.isHistoryLoaded();
                return isHistoryLoaded;
            }

            @Override
            public void onAttachedToView(HistoryItem historyItem) {
                // The adapter hands bound items to this callback, which forwards them to
                // History.refreshTrackDetails.
                History history = HistoryHolder.getHistory();
                history.refreshTrackDetails(historyItem);
            }
        };
        HistoryAdapter historyAdapter = new HistoryAdapter(historyAdapterModel, bottomItemPadding, getContext());
        return historyAdapter;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // isInEditMode is true in layout preview tools, where the history work is skipped.
        if (!isInEditMode()) {
            boolean callInterface = false;
            // The count comes from the history adapter, so it excludes the header. Example:
            // previous 0 and now 3 runs the header check and one host callback, and a later layout
            // still at 3 does nothing.
            int currentCount = getHistoryAdapter().getCount();
            if (itemCountForHistoryListChanged != currentCount) {
                setupListIntroductionHeaderView();
                callInterface = true;
                itemCountForHistoryListChanged = currentCount;
            }
            if (callInterface && historyListInterface != null) {
                historyListInterface.onHistoryListItemCountChanged();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so that pending preference reads, scroll events and setNewUiApproved no
        // longer reach the host.
        historyListInterface = null;
        HistoryHolder.getHistory().removeListener(historyListener);
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks the hosting screen implements to react to scrolling, to hiding the introduction
     * and to changes in the item count.
     */
    interface HistoryListInterface {
        void onHistoryListScrolled();

        void hideTapHereToTrackIntroductionStyleView();

        void onHistoryListItemCountChanged();
    }
}
