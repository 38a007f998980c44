package com.sonyericsson.trackid.flux;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sonyericsson.trackid.flux.cards.Conditions;
import com.sonyericsson.trackid.flux.cards.FullHeightCard;
import com.sonyericsson.trackid.flux.data.ViewData;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.ui.FluxLoader;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Flux adapter. Creates cards and feed them with data.
 */
public class FluxAdapter extends RecyclerView.Adapter<CardViewHolder> {

    /**
     * This pool is static, so it is shared by every adapter and RecyclerView, and holders from one
     * page can be reused by another. Each card's unbind() runs before its holder enters the pool.
     */
    private static RecyclerView.RecycledViewPool sViewPool = new RecyclerView.RecycledViewPool() {
        @Override
        public RecyclerView.ViewHolder getRecycledView(int viewType) {
            RecyclerView.ViewHolder holder = super.getRecycledView(viewType);
            return holder;
        }

        @Override
        public void putRecycledView(RecyclerView.ViewHolder scrap) {
            // The cast assumes the pool only ever receives CardViewHolders.
            CardViewHolder holder = (CardViewHolder)scrap;
            holder.unbind();
            super.putRecycledView(scrap);
        }
    };

    private static final boolean DEBUG = false;

    private LinearLayoutManager mLayoutManager;
    private ItemsDecoration mItemsDecoration;
    private Context mContext;
    private ArrayList<ViewData> mDataSet;
    private PageConfig mConfig;
    private RecyclerView mRecyclerView;
    private boolean mDecorationAdded;

    /**
     * Constructs a FluxAdapter.
     *
     * @param context the context
     */
    public FluxAdapter(Context context) {
        mContext = context;
        mDataSet = new ArrayList<ViewData>();
        setHasStableIds(false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This must be assigned first, because setupLayoutManager does nothing while mRecyclerView
        // is null.
        mRecyclerView = recyclerView;
        setupLayoutManager();
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setRecycledViewPool(sViewPool);
        // With no view cache, detached holders go straight into the pool, so unbind() runs for
        // every card that leaves the screen.
        recyclerView.setItemViewCacheSize(0);
        if (mItemsDecoration != null && !mDecorationAdded) {
            recyclerView.addItemDecoration(mItemsDecoration);
            mDecorationAdded = true;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A LayoutManager can belong to only one RecyclerView at a time. Releasing it here lets
        // the same instance be set again on the next attach.
        recyclerView.setLayoutManager(null);
        if (mItemsDecoration != null) {
            recyclerView.removeItemDecoration(mItemsDecoration);
            mDecorationAdded = false;
        }
        mRecyclerView = null;
    }

    /**
     * Sets new cards to the adapter.
     *
     * @param rootObject the result json.
     */
    public PageConfig setData(FluxLoader.DataSource source, JSONObject rootObject) {
        // mConfig is set before parseData, because the ItemsDecoration built there takes it.
        mConfig = PageConfig.create(rootObject);
        parseData(rootObject);
        switch (source) {
            case PREDICTION:
                // The prediction card (10002) goes just before the bottom padding when there is
                // padding. Example: 5 items with padding last gives index 4.
                int index = mDataSet.size() + (hasBottomPadding() ? -1 : 0);
                addViewData(index, new ViewData(ViewType.PREDICTION_PADDING_CARD, null));
                clearPredictions();
                break;
            default:
                break;
        }
        return mConfig;
    }

    /**
     * Sets new cards to the adapter.
     * @param config the page config
     * @param rootObject the result json.
     */
    public void setData(PageConfig config, JSONObject rootObject) {
        mConfig = config;
        parseData(rootObject);
    }

    /**
     * Finds and returns the index of a specific card.
     * @param data the json object to find (is is compared with equals)
     * @return the index or -1
     */
    public int getPosition(JSONObject data) {
        if (data != null) {
            for (int i = 0; i < mDataSet.size(); i++) {
                // JSONObject does not override equals, so this matches only the same instance that
                // is stored in the ViewData.
                if (data.equals(mDataSet.get(i).data)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes a specific card.
     * @param index remove card at index..
     */
    public void removeCard(int index) {
        mDataSet.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Removes all cards from the adapter.
     */
    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).viewType;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.bind(mContext, mConfig, mDataSet.get(position));
    }

    /**
     * Update the cards and notifies the recycler view.
     * @param holder the holder
     * @param index the index
     */
    private void updateViewHolder(CardViewHolder holder, int index) {
        holder.update(mContext, mConfig, mDataSet.get(index));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Inject a card in the list.
     * @param index where to insert the card
     * @param viewData the card data
     */
    public void injectCard(int index, ViewData viewData) {
        mDataSet.add(index, viewData);
        notifyItemInserted(index);
    }

    /**
     * Parses data from the json object.
     * @param rootObject the json object
     */
    private void parseData(JSONObject rootObject) {
        if (rootObject != null) {
            try {
                JSONArray jsonCards = rootObject.optJSONArray("cards");
                if (jsonCards == null) {
                    // No cards. Adding details. Use bigger gaps.
                    if (mRecyclerView != null && !mDecorationAdded) {
                        // The flag keeps a later load from adding a second decoration.
                        mDecorationAdded = true;
                        mItemsDecoration = new ItemsDecoration(mConfig);
                        mRecyclerView.addItemDecoration(mItemsDecoration);
                    }
                    jsonCards = rootObject.optJSONArray("items");
                }

                if (jsonCards != null) {
                    // injectIndex counts the accepted cards, each overwriting or inserting at its
                    // position. clearFrom then drops leftovers from the previous load. Example: 6
                    // old cards and 4 new ones removes indices 5 and 4 but keeps any bottom
                    // padding.
                    int injectIndex = 0;
                    for (int i = 0; i < jsonCards.length(); i++) {
                        // A non-object entry throws JSONException, which aborts the rest of the
                        // loop, including clearFrom and clearPredictions.
                        JSONObject jsonCard = jsonCards.getJSONObject(i);
                        if (jsonCard != null) {
                            // Cards with an unknown or missing type (default -1), and cards that
                            // Conditions rejects, are skipped without using an index.
                            if (Register.isSupported(jsonCard.optInt("type", -1))) {
                                if (Conditions.qualify(jsonCard)) {
                                    ViewData cardData = new ViewData(jsonCard.optInt("type", -1), jsonCard);
                                    addViewData(injectIndex, cardData);
                                    injectIndex++;
                                }
                            }
                        }
                    }

                    clearFrom(injectIndex);
                    clearPredictions();
                }
            } catch (JSONException e) {
                Log.d("Failed to parse data", e);
            }
        } else {
            Log.d("No data");
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id; stable ids are off, so RecyclerView does not rely on it.
        return position;
    }

    ViewData getData(int i) {
        return mDataSet.get(i);
    }

    public PageConfig getConfig() {
        return mConfig;
    }

    /**
     * Sets the an grid layout.
     * @param spans the span count.
     */
    public void setGrid(int spans) {
        mLayoutManager = new GridLayoutManager(mContext, spans);
        setupLayoutManager();
    }

    /**
     * Setup the layout manager.
     */
    private void setupLayoutManager() {
        if (mRecyclerView != null) {
            if (mLayoutManager == null) {
                mLayoutManager = new LinearLayoutManager(mContext);
            }
            disableGapWorker();
            // When the RecyclerView is detached from the window, its children go to the shared
            // pool, so unbind() runs for them.
            mLayoutManager.setRecycleChildrenOnDetach(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * Disables the gap worker.
     */
    private void disableGapWorker() {
        // Prefetch is off, so no holder is created or bound ahead of layout.
        mLayoutManager.setItemPrefetchEnabled(false);
    }

    /**
     * Adds bottom padding for the player.
     */
    public void addBottomPlayerPadding() {
        // Padding (10003) is always appended at the end, and hasBottomPadding checks only the last
        // item.
        mDataSet.add(new ViewData(ViewType.MINIPLAYER_PADDING_CARD, null));
        notifyItemInserted(mDataSet.size() - 1);
    }

    /**
     * @return true if there's bottom padding.
     */
    private boolean hasBottomPadding() {
        return mDataSet.size() > 0 && mDataSet.get(mDataSet.size() - 1).viewType == ViewType.MINIPLAYER_PADDING_CARD;
    }

    /**
     * Adds or replace a card.
     * Checks if this card already exist (viewtype).
     *
     * @param index at index i
     * @param viewData the card
     */
    private void addViewData(int index, ViewData viewData) {
        if (mDataSet.size() > index) {
            // Inserting in front of the bottom padding keeps the padding last. If the list held
            // only padding, the first card lands at 0 and the list scrolls there.
            if (ViewType.isBottomPadding(mDataSet.get(index).viewType)) {
                mDataSet.add(index, viewData);
                notifyItemInserted(index);
                if (index == 0 && mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(0);
                }
            } else {
                ViewData oldData = mDataSet.get(index);
                // For the same type, the visible view is updated in place through update() and no
                // notify is sent. If no CardViewHolder is found, the item is rebound instead.
                if (oldData.viewType == viewData.viewType) {
                    View currentView = null;
                    if (mLayoutManager != null) {
                        currentView = mLayoutManager.findViewByPosition(index);
                        debugLayoutManagerContent(currentView, index);
                    }
                    mDataSet.set(index, viewData);
                    if (currentView != null) {
                        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(currentView);
                        if (holder != null && holder instanceof CardViewHolder) {
                            updateViewHolder((CardViewHolder)holder, index);
                            return;
                        }
                    }
                    notifyItemChanged(index);
                } else {
                    mDataSet.set(index, viewData);
                    notifyItemChanged(index);
                }
            }
        } else {
            mDataSet.add(viewData);
            notifyItemInserted(mDataSet.size() - 1);
        }
    }

    private void debugLayoutManagerContent(View currentView, int index) {
    }

    /**
     * Clear a range of cards.
     * Ignore bottom padding.
     *
     * @param fromIndex from this index to the end of adapter.
     */
    private void clearFrom(int fromIndex) {
        if (mDataSet.size() > 0) {
            // The loop walks backwards, so each removal does not shift indices still to be
            // visited. Bottom padding entries are kept.
            for (int i = mDataSet.size() - 1; i >= fromIndex; i--) {
                if (!ViewType.isBottomPadding(mDataSet.get(i).viewType)) {
                    ViewData data = mDataSet.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }
    }

    /**
     * Clear the prediction item.
     * Once laid out, the prediction card is stretched over the height left below the other cards,
     * or removed if there is no height left.
     */
    private void clearPredictions() {
        // The prediction card is expected last, or second to last when padding follows it.
        // Example: size 6 with padding gives i = 4.
        int i = mDataSet.size() + (hasBottomPadding() ? -2 : -1);
        if (mRecyclerView != null && i >= 0 && mDataSet.get(i).viewType == ViewType.PREDICTION_PADDING_CARD) {
            // Child heights are known only after layout, so the check runs in a global layout
            // listener.
            ViewUtils.addOnGlobalLayoutListener(mRecyclerView, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d();
                    // recalc index due to possible async queue changes
                    int i = mDataSet.size() + (hasBottomPadding() ? -2 : -1);
                    if (mRecyclerView != null && i >= 0 && mDataSet.get(i).viewType == ViewType.PREDICTION_PADDING_CARD) {
                        if (mRecyclerView.getLayoutManager() != null) {
                            int height = 0;
                            FullHeightCard card = null;
                            for (int j = 0; j < mRecyclerView.getChildCount(); j++) {
                                View childAt = mRecyclerView.getChildAt(j);
                                if (childAt instanceof FullHeightCard) {
                                    card = (FullHeightCard)childAt;
                                } else {
                                    height += mRecyclerView.getChildAt(j).getHeight();
                                }
                            }
                            // Example: a RecyclerView 1920 high with 1500 used by other cards
                            // leaves 420 for the prediction card. If the other cards use 2000, the
                            // card is removed.
                            int remainingHeight = mRecyclerView.getHeight() - height;
                            if (remainingHeight <= 0) {
                                removeCard(i);
                            } else if (card != null) {
                                ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
                                // The existing params are changed in place, and a layout is
                                // then requested.
                                layoutParams.height = remainingHeight;
                                card.requestLayout();
                            }
                        } else {
                            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
                            tracker.trackEvent("ANALYTICS - WARNINGS",
                                    "CLEAR PREDICTION ERROR", SamplingProbabilities.SAMPLE_100_PERCENT);
                        }
                    }
                    Log.d();
                }
            });
        }
    }
}
