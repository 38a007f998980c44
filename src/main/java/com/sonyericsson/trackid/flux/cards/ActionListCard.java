/*
 * Lays out a horizontal row of action items sized to the screen width. bind counts the items that
 * pass Conditions.qualify, and when more qualify than fit, the items from the last slot onward are
 * moved into an overflow entry appended at the end. Download actions are prepared along the way.
 * The rewritten list replaces "items" in the given JSON before it is handed to the adapter, and
 * update simply rebinds.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.fluximpl.actions.Download;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A horizontal card for actions. Items that do not fit on the screen
 * are moved into a trailing overflow item.
 */
public class ActionListCard extends ListCard {

    /**
     * Width of one item in pixels, read once when the class loads; dividing the screen width by it
     * gives the slot count.
     */
    private static final int ITEM_WIDTH =
            (int) Res.dimen(R.dimen.actionband_item_width);

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public ActionListCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        super.inflateView(root, viewType);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        CardBinder.setColor(this, pageConfig, jsonObject);
        // The adapter is created on the first bind and reused on later binds, including update.
        if (mAdapter == null) {
            mAdapter = new FluxAdapter(context);
        }

        Log.d("screen width " + Screen.getWidth() + ", item width " + ITEM_WIDTH);
        // Integer division floors the result, so a 1080 px screen with 200 px items gives 5 slots.
        int itemsFit = Screen.getWidth() / ITEM_WIDTH;
        mAdapter.setGrid(itemsFit);
        try {
            boolean overflow = false;
            JSONArray data = jsonObject.getJSONArray("items");
            int itemCount = data.length();
            Log.d("nbrFits " + itemsFit + "nbrItems " + itemCount);
            int qualifyingCount = 0;
            for (int index = 0; index < itemCount; index++) {
                // This first pass only counts. Items that do not qualify are dropped entirely in
                // the second pass.
                if (Conditions.qualify(data.getJSONObject(index))) {
                    qualifyingCount++;
                }
            }
            // Compares only the items that Conditions qualifies.
            if (qualifyingCount > itemsFit) {
                overflow = true;
            }
            JSONArray newDataSet = new JSONArray();
            int cardsCounted = 0;
            JSONObject tempOverflowJsonObject = null;
            JSONArray tempOverFlowDataSet = null;
            if (overflow) {
                // The overflow entry copies its colors from the first raw item, whether or not
                // that item qualifies.
                tempOverflowJsonObject = setupOverflow(data.getJSONObject(0));
                tempOverFlowDataSet = new JSONArray();
            }
            for (int index = 0; index < itemCount; index++) {
                JSONObject item = data.getJSONObject(index);
                if (Conditions.qualify(item)) {
                    try {
                        JSONObject action = item.getJSONObject("action");
                        String actionType = action.getString("type");
                        if ("download".equals(actionType)) {
                            Download.prepare(item);
                        }
                    } catch (JSONException e) {
                        // A missing action or type only skips the download preparation; the item
                        // is still placed in the row or the overflow.
                        Log.d("Failed to initialize download action");
                    }
                    // The last visible slot is reserved for the overflow item
                    if (overflow && cardsCounted >= itemsFit - 1) {
                        tempOverFlowDataSet.put(item);
                    } else {
                        newDataSet.put(item);
                    }
                    cardsCounted++;
                }
            }
            // setupOverflow never returns null, so the overflow entry is appended whenever
            // overflow is set.
            if (overflow && tempOverflowJsonObject != null) {
                tempOverflowJsonObject.put("items", tempOverFlowDataSet);
                newDataSet.put(tempOverflowJsonObject);
            }
            // The caller's JSON object is changed in place, so a later update with the same object
            // starts from the already filtered list.
            jsonObject.put("items", newDataSet);
            mAdapter.setData(pageConfig, jsonObject);
            mRecyclerView.setAdapter(mAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }

    /**
     * Builds the overflow entry with the expanded action band view type and the source item's
     * colorScheme and color. If a key is missing, the keys put before it are kept and the rest are
     * left out.
     */
    private JSONObject setupOverflow(JSONObject jsonObject) {
        JSONObject overflowObject = new JSONObject();
        try {
            overflowObject.put("type", ViewType.ACTIONBAND_EXP);
            overflowObject.put("colorScheme", jsonObject.getString("colorScheme"));
            overflowObject.put("color", jsonObject.getString("color"));
        } catch (JSONException e) {
            Log.d("failed to transfer theme");
        }
        return overflowObject;
    }

    @Override
    public void unbind() {
        super.unbind();
    }
}
