/*
 * Splits one card's data into up to two single-item list cards, placed in two rows inside a
 * container. Each row gets side padding that narrows rows with fewer than three columns. A top
 * margin pushes the rows down so the card fills whatever height the parent RecyclerView's other
 * children leave free. bind sets the margin, then binds the rows, then applies the color. One
 * layout listener on the parent recomputes the margin whenever the parent's bounds change.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.LayoutChangeListenerAdapter;
import com.sonyericsson.trackid.flux.CardViewHolder;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card that shows up to two list rows.
 */
public class DoubleRowCard extends GenericCard {

    /**
     * The dimension is read once when the class loads and converted from dp to pixels; it is also
     * the divisor base for column widths.
     */
    private static final int RESERVED_MARGIN =
            (int) Screen.getPxFromDp(Res.dimen(R.dimen.card_horizontal_edge_spacing));
    /**
     * Rows with at least this many columns use the full width; rows with fewer are padded by one
     * column width per missing column.
     */
    private static final int DEFAULT_MAX_COUNT = 3;
    private View mTopMargin;
    private LinearLayout mList;
    private ListCard mListCard1;
    private ListCard mListCard2;
    private RecyclerView mLayoutListenerParent;
    private LayoutChangeListenerAdapter mLayoutListener;

    public DoubleRowCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        super.inflateView(parent, viewType);
        mTopMargin = Find.view(this, R.id.margin);
        mList = Find.view(this, R.id.container);
        FrameLayout mRow1 = Find.view(this, R.id.row1);
        FrameLayout mRow2 = Find.view(this, R.id.row2);
        CardViewHolder holder1 = CardViewHolder.create(parent, ViewType.TRANSPARENT_CARD);
        CardViewHolder holder2 = CardViewHolder.create(parent, ViewType.TRANSPARENT_CARD);
        // If either holder is null, no cards are added and both row fields stay null.
        if (holder1 != null && holder2 != null) {
            mListCard1 = (ListCard) holder1.root;
            mRow1.addView(mListCard1);
            mListCard2 = (ListCard) holder2.root;
            mRow2.addView(mListCard2);
        }
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        // The margin is reset to 0 first so that the old margin does not count in the next
        // measurement of the parent.
        setTopMarginWhenReady();
        bindRows(context, config, data);
        CardBinder.setColor(this, config, data);
    }

    /**
     * Updates are ignored; rows change only on bind.
     */
    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
    }

    /**
     * Each row gets a copy of the whole data with "type" set to DUMMY and "items" holding one
     * item. For example, items [a, b, c] give row 1 [a] and row 2 [b], and c is dropped; with one
     * item, row 2 is not bound again.
     */
    private void bindRows(Context context, PageConfig config, JSONObject data) {
        try {
            String dataString = data.toString();
            JSONArray items = data.getJSONArray("items");
            int maxIndex = Math.min(items.length(), 2);
            for (int i = 0; i < maxIndex; i++) {
                // Parsing from the string gives a separate object, so the puts below leave the
                // caller's data unchanged.
                JSONObject newData = new JSONObject(dataString);
                JSONArray newItems = new JSONArray();
                JSONObject item = items.getJSONObject(i);
                newItems.put(item);
                newData.put("type", ViewType.DUMMY);
                newData.put("items", newItems);
                ListCard listCard;
                if (i == 0) {
                    listCard = mListCard1;
                } else {
                    listCard = mListCard2;
                }
                listCard.bind(context, config, newData);
                mList.requestLayout();
                setHorizontalMargin(listCard, calculateHorizontalMargin(item));
            }

        } catch (JSONException e) {
            // A missing "items" array stops row binding; rows bound before the exception keep
            // their new data.
            e.printStackTrace();
        }
    }

    /**
     * For columnCount 2, a width of 1080 and a reserved margin of 30: childWidth = (1080 - 30) / 3
     * = 350, so the method returns 30 + 350 = 380, which gives 190 px of padding per side. A
     * missing columnCount adds nothing.
     */
    private int calculateHorizontalMargin(JSONObject item) {
        int margin = 0;
        if (item != null) {
            try {
                int columns = item.getInt("columnCount");
                if (columns >= DEFAULT_MAX_COUNT) {
                    margin = 0;
                } else {
                    int childWidth = (Screen.getWidth() - RESERVED_MARGIN) / DEFAULT_MAX_COUNT;
                    margin = childWidth * (DEFAULT_MAX_COUNT - columns);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return RESERVED_MARGIN + margin;
    }

    /**
     * Without a parent RecyclerView yet, the margin is computed on a later global layout instead.
     */
    private void setTopMarginWhenReady() {
        setTopMargin(0);
        RecyclerView recyclerView = CardBinder.getParentRecyclerView(this);
        if (recyclerView != null) {
            setTopMargin(recyclerView);
        } else {
            ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RecyclerView recyclerView = CardBinder.getParentRecyclerView(DoubleRowCard.this);
                    setTopMargin(recyclerView);
                }
            });
        }
    }

    /**
     * Only one listener stays registered: the previous one is removed from its parent before the
     * new one is added, so rebinding does not stack listeners.
     */
    private void setTopMargin(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            setTopMargin(calculateTopMargin(recyclerView));
            if (mLayoutListenerParent != null) {
                mLayoutListenerParent.removeOnLayoutChangeListener(mLayoutListener);
            }
            mLayoutListener = new LayoutChangeListenerAdapter() {
                @Override
                public void onChange() {
                    setTopMargin(calculateTopMargin(recyclerView));
                }
            };
            mLayoutListenerParent = recyclerView;
            recyclerView.addOnLayoutChangeListener(mLayoutListener);
        }
    }

    /**
     * The card's own height is excluded, since it contains the margin; the rows container's height
     * stands in for it. With a parent of 1600, other children of 900 and a container of 400, the
     * margin is 300. When the children already fill the parent, the margin is 0.
     */
    private int calculateTopMargin(RecyclerView parentRecyclerView) {
        int topMargin = 0;
        int childrenHeight = 0;
        for (int i = 0; i < parentRecyclerView.getChildCount(); i++) {
            View child = parentRecyclerView.getChildAt(i);
            if (child != this) {
                childrenHeight += child.getHeight();
            }
        }
        childrenHeight += mList.getHeight();
        if (parentRecyclerView.getHeight() > childrenHeight) {
            topMargin = parentRecyclerView.getHeight() - childrenHeight;
        }
        return topMargin;
    }

    private void setTopMargin(int margin) {
        mTopMargin.getLayoutParams().height = margin;
        mTopMargin.requestLayout();
    }

    private void setHorizontalMargin(View view, int margin) {
        // The margin is split evenly between the two sides; an odd margin loses one pixel to
        // integer division.
        view.setPadding(margin / 2, 0, margin / 2, 0);
    }

    @Override
    public void unbind() {
        // Forwards to both row cards; super.unbind is not called.
        mListCard1.unbind();
        mListCard2.unbind();
    }
}
