/*
 * Lays the items of a ListCard out in a grid. After the base bind, the column count is read from
 * the JSON, the previous spacing decoration is swapped for a new one, and the adapter is told the
 * column count. update rebinds, and unbind removes the decoration before the base cleanup.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.flux.GridDecoration;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card that displays items in a grid.
 *
 * Useful JSON config:
 * <ul>
 * <li> <code>int "columnCount"</code> - Number of columns for this grid.
 * </ul>
 */
public class GridCard extends ListCard {

    /**
     * 6 dp in pixels, the spacing passed to each GridDecoration.
     */
    private static final float SPACE = Screen.getPxFromDp(6);

    private GridDecoration mGridDecoration;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public GridCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        super.inflateView(root, viewType);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        super.bind(context, pageConfig, jsonObject);
        try {
            int columns = jsonObject.getInt("columnCount");
            // The old decoration is removed first so repeated binds do not stack spacing.
            if (mGridDecoration != null) {
                mRecyclerView.removeItemDecoration(mGridDecoration);
            }
            JSONArray items = jsonObject.getJSONArray("items");
            // When the items fill exactly one row, the second spacing is halved. For example, 4
            // items with columnCount 4 gives (SPACE, SPACE / 2).
            if (items != null && items.length() == columns) {
                mGridDecoration = new GridDecoration(SPACE, SPACE / 2);
            } else {
                mGridDecoration = new GridDecoration(SPACE, SPACE);
            }
            mRecyclerView.addItemDecoration(mGridDecoration);
            mAdapter.setGrid(columns);
        } catch (JSONException e) {
            // If columnCount is missing, nothing changes. If items is missing, the old decoration
            // has already been removed and no new one is added.
            e.printStackTrace();
        }
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }


    @Override
    public void unbind() {
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mGridDecoration);
            mGridDecoration = null;
        }
        super.unbind();
    }
}
