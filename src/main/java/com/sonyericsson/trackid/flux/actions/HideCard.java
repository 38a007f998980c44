package com.sonyericsson.trackid.flux.actions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.HiddenCards;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.Json;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Native implementation of card hiding.
 *
 * When the action is executed, adds the "id" parameter to {@link HiddenCards}, and removes the
 * card holding the clicked view from its adapter.
 *
 * When parsing the JSON, the parameters when getting the flux action must contain a "id" key
 * with the id to hide.
 */
class HideCard extends AbstractNativeAction {

    private static final String EXPIRES = "expires";
    public static final String NAME = "hide-card";

    @Override
    public void execute(Context context,
                        View clickedView,
                        JSONObject data,
                        JSONObject action) {
        markIdAsHidden(action);
        hideCard(clickedView);
    }

    private void markIdAsHidden(JSONObject action) {
        // Without "parameters" nothing is recorded, but the card is still removed from the view.
        HashMap<String, String> parameters = Json.getMap(action, "parameters");
        if (parameters != null) {

            String id = parameters.get("id");
            String expiresString = parameters.get(EXPIRES);
            // Defaults to 0 when "expires" is missing or not all digits.
            long expires = 0;
            if (!TextUtils.isEmpty(expiresString) && TextUtils.isDigitsOnly(expiresString)) {
                expires = Long.parseLong(expiresString);
            }

            // An empty or missing id is not stored in HiddenCards.
            if (!TextUtils.isEmpty(id)) {
                HiddenCards.add(id, expires);
            }
        }
    }

    private void hideCard(View clickedView) {
        // Walk up the parents until a RecyclerView holding a card is found
        ViewParent parent = clickedView.getParent();
        // currentChild ends up as the direct child of the RecyclerView that was found, which is
        // the view the adapter position is looked up for.
        View currentChild = clickedView;
        while (parent != null) {
            while (parent != null && !(parent instanceof RecyclerView)) {
                currentChild = (View)parent;
                parent = parent.getParent();
            }
            if (parent != null) {
                RecyclerView fragmentRecyclerView = (RecyclerView)parent;

                FluxAdapter fragmentAdapter = CardBinder.getAdapter(fragmentRecyclerView);
                if (fragmentAdapter != null) {
                    int position = fragmentRecyclerView.getChildAdapterPosition(currentChild);
                    // A negative position means the view is no longer bound, for example after a
                    // second click on a card that is already removed.
                    if (position < 0) {
                        Log.d("Not in adapter, already removed? double click?");
                        return;
                    }
                    int viewType = fragmentAdapter.getItemViewType(position);
                    // Non-card items, such as children in a nested grid, are skipped so the walk
                    // continues to an outer RecyclerView.
                    if (ViewType.isCard(viewType)) {
                        fragmentAdapter.removeCard(position);
                        return;
                    }
                }
                // Also reached when the RecyclerView has no FluxAdapter; the search continues with
                // the next enclosing RecyclerView.
                currentChild = fragmentRecyclerView;
                parent = parent.getParent();
            }
        }
    }
}
