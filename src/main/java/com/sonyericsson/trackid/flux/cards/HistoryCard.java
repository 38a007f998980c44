/*
 * Shows a window of the shared history list in a card, starting at the "start" parameter and
 * holding at most four rows. Binding reads the window from the card's JSON parameters and clamps
 * it to the history size. When more rows remain, it trims this card to four and injects copies of
 * the card's JSON right after it in the parent FluxAdapter, each with a shifted start. The card's
 * height follows its row count. A history listener is created with each new adapter and registered
 * on bind or update. It reruns the count, split and height steps whenever the history changes, and
 * unbind removes it.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.history.HistoryAdapter;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.data.ViewData;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card showing a range of history items.
 */
public class HistoryCard extends BaseCard {

    /**
     * Row limit per card; any window larger than this is split across extra injected cards.
     */
    private static final int MAX_ITEMS = 4;
    private static final String START = "start";
    private static final String COUNT = "count";

    private RecyclerView mRecyclerView;
    private int mStart;
    private int mCount;
    /**
     * Last height set by setHeight, in pixels; 0 until the first bind, so the first change is
     * never animated.
     */
    private int mHeight;
    /**
     * The "count" parameter as read, 0 meaning "everything after start"; split overwrites it with
     * the trimmed count so later history changes keep this card at its size.
     */
    private int mOriginalCount;
    private History.Listener mHistoryListener;
    private JSONObject mData;
    private HistoryAdapter mHistoryAdapter;

    /**
     * Constructor used by Android.
     *
     * @param context the activity context.
     */
    public HistoryCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        View view = inflate(getContext(), Register.getLayoutResource(viewType), this);
        mRecyclerView = Find.view(view, R.id.recycler_view);
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        bindCard(context, config, data);
        // bindCard must run first because it creates the listener registered here. update swaps
        // the registered listener for the one it creates.
        HistoryHolder.getHistory().addListener(mHistoryListener);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        // Cleared first so a history callback arriving during the rebind cannot notify the old
        // adapter; the old listener is removed before bindCard replaces it, or it would stay
        // registered.
        mHistoryAdapter = null;
        if (mHistoryListener != null) {
            HistoryHolder.getHistory().removeListener(mHistoryListener);
        }
        bindCard(context, config, data);
        HistoryHolder.getHistory().addListener(mHistoryListener);
    }

    private void bindCard(Context context, PageConfig config, JSONObject data) {
        Log.d(data);
        mData = data;
        // The order matters: the count needs the limits, splitting needs the count, the height
        // needs the split count, and the adapter's model reads mStart and mCount.
        readLimits(data);
        calculateCount();
        splitIfNeeded(data);
        setHeight(false);
        CardBinder.setColor(this, config, data);
        mHistoryAdapter = createHistoryAdapter(context);
        mRecyclerView.setAdapter(mHistoryAdapter);
        Log.d(mStart + " " + mCount);
    }

    private void readLimits(JSONObject data) {
        //Reset to default.
        mOriginalCount = 0;
        mStart = 0;
        if (data != null) {
            // Both values are reset before parsing, so a missing "parameters" object or "start"
            // key leaves start 0 and count 0, showing the whole history.
            try {
                JSONObject parameters = data.getJSONObject("parameters");
                mStart = parameters.getInt(START);
                mOriginalCount = parameters.optInt(COUNT, 0);
            } catch (JSONException e) {
                Log.d("Error parsing parameters", e);
            }
        }
    }

    /**
     * Calculate the number of items to show from start, limited by the history size.
     */
    private int calculateCount() {
        // Example with 10 history items: start 2 and no count gives 8; start 8 and count 5 is
        // clamped to 2; start 12 gives -2 and then 0 through the last check.
        int innerHistoryCount = HistoryHolder.getHistory().size();
        if (mOriginalCount == 0) {
            // when there is no original count we use all coming after start
            mCount = innerHistoryCount - mStart;
        } else {
            mCount = mOriginalCount;
        }
        // Limit count to history size
        if (mCount > innerHistoryCount - mStart) {
            mCount = innerHistoryCount - mStart;
        }
        // no items when start is past the end of the history
        if (mStart >= innerHistoryCount) {
            mCount = 0;
        }
        return mCount;
    }

    private void splitIfNeeded(final JSONObject data) {
        if (mCount > MAX_ITEMS) {
            mCount = MAX_ITEMS;
            // If the card is already inside the parent list, the split is posted to the UI thread,
            // since it changes that list's adapter.
            final RecyclerView recyclerView = CardBinder.getParentRecyclerView(this);
            if (recyclerView != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        split(recyclerView, data);
                    }
                });
            } else {
                //The card is not attached to its parent list yet, so split once it is laid out.
                ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RecyclerView recyclerView = CardBinder.getParentRecyclerView(HistoryCard.this);
                        split(recyclerView, data);
                    }
                });
            }
        }
    }

    private void split(RecyclerView recyclerView, JSONObject data) {
        if (recyclerView != null) {
            // The JSON is copied before setCount writes this card's trimmed count, so the injected
            // cards start from the parameters as they were read.
            String legacyJson = data.toString();
            int initialCount = mCount;
            setCount(data, mCount);
            FluxAdapter adapter = CardBinder.getAdapter(recyclerView);
            if (adapter != null) {
                // The injected cards go directly after this card, in order, because pos is
                // incremented after each injection.
                int pos = adapter.getPosition(data) + 1;
                int historySize = HistoryHolder.getHistory().size();
                int start = mStart + initialCount;
                int count;
                if (mOriginalCount > 0) {
                    // limited list: the new cards show the rest of the original count
                    count = mOriginalCount - initialCount;
                } else {
                    // full history: max items per card
                    count = MAX_ITEMS;
                }
                // Example for a full history of 10 items with start 0: initialCount 4, divide 6,
                // two cards starting at 4 and 8; the last gets no count and shows items 8 to 9.
                // For count 10 out of 20 items: divide 6, counts min(6,4)=4 and min(2,4)=2.
                int divide = (mOriginalCount == 0 ? historySize - mStart - initialCount : mOriginalCount - MAX_ITEMS);
                int cards = roundUpDivision(divide, MAX_ITEMS);
                for (int i = 0; i < cards; i++) {
                    try {
                        JSONObject jsonObject = new JSONObject(legacyJson);
                        setStart(jsonObject, start);
                        //without an original count the last card gets no count and shows the rest of the history
                        if (i < cards - 1 || mOriginalCount > 0) {
                            setCount(jsonObject, mOriginalCount > 0 ? Math.min(count - i * MAX_ITEMS, MAX_ITEMS) : count);
                        }
                        int type = jsonObject.optInt("type");
                        adapter.injectCard(pos++, new ViewData(type, jsonObject));
                        start += MAX_ITEMS;
                    } catch (JSONException e) {
                        Log.d("Failed to split card", e);
                    }
                }
            }
            mOriginalCount = mCount;
        }
    }

    /**
     * Ceiling division for positive b, e.g. (6 + 3) / 4 = 2; a divide of 0 gives 0 cards.
     */
    private static int roundUpDivision(int a, int b) {
        return (a + b - 1) / b;
    }

    private void setStart(JSONObject data, int start) {
        try {
            data.getJSONObject("parameters").put(START, start);
        } catch (JSONException e) {
            Log.d("Error correcting parameters", e);
        }
    }

    private void setCount(JSONObject data, int count) {
        try {
            data.getJSONObject("parameters").put(COUNT, count);
        } catch (JSONException e) {
            Log.d("Error correcting parameters", e);
        }
    }

    private HistoryAdapter createHistoryAdapter(Context context) {
        // Assigning the field here is what bind and update register; each new adapter comes with a
        // new listener.
        mHistoryListener = new History.Listener() {
            @Override
            public void onHistoryChanged() {
                calculateCount();
                splitIfNeeded(mData);
                setHeight(true);
                if (mHistoryAdapter != null) {
                    mHistoryAdapter.notifyAdapterModelHasChanged();
                }
            }

            @Override
            public void onHistoryItemCreated() {
                //do nothing
            }
        };
        HistoryAdapter.HistoryAdapterModel model = new HistoryAdapter.HistoryAdapterModel() {
            History mHistory = HistoryHolder.getHistory();

            @Override
            public int getCount() {
                return mCount;
            }

            @Override
            public HistoryItem getItem(int historyItemPos) {
                // Model positions are relative to the window, so row 0 is history item mStart.
                return mHistory.get(mStart + historyItemPos);
            }

            @Override
            public void onAttachedToView(HistoryItem historyItem) {
                mHistory.refreshTrackDetails(historyItem);
            }
        };

        return new HistoryAdapter(model, context);
    }

    private void setHeight(boolean animate) {
        int newHeight = (int) (Res.dimen(R.dimen.list_item_size) * mCount);
        // A full card of four rows wraps its content instead of using the computed height.
        if (mCount == MAX_ITEMS) {
            //full card: wrap the content
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            requestLayout();
        } else if (animate && mHeight > 0 && newHeight != mHeight) {
            int time = Res.integer(android.R.integer.config_shortAnimTime);
            ViewUtils.animateHeight(this, newHeight, time);
        } else {
            ViewUtils.setHeight(this, newHeight);
        }
        // Recorded even in the wrap-content case, so the next change compares against four item
        // sizes.
        mHeight = newHeight;
    }

    @Override
    public void unbind() {
        // Without this the shared history would keep calling back into an unbound card.
        if (mHistoryListener != null) {
            HistoryHolder.getHistory().removeListener(mHistoryListener);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        mHistoryAdapter = null;
    }
}
