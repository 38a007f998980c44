package com.sonyericsson.trackid.pendingsearch.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.pendingsearch.FoundMatchesModel;

/**
 * The list view shown in the pending search view. The list shows the match results of a pending search. The list
 * shows match data such as title, artist, album, album cover, and time of identification in the same way as
 * history items are presented in the history tab.
 */
public class FoundMatchesListView extends ListView {

    FoundMatchesAdapter foundMatchesAdapter;

    /**
     * Constructor needed for inflating using xml.
     *
     * @param context the context.
     * @param attrs   attributes.
     */
    public FoundMatchesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is skipped in the layout editor, so foundMatchesAdapter is null there. The
        // click listener is still set.
        if (!isInEditMode()) {
            foundMatchesAdapter = new FoundMatchesAdapter(context);
            setAdapter(foundMatchesAdapter);
        }
        setupOnItemClickListener();

    }

    /**
     * Adds the pending search results to the view.
     *
     * @param matchModel the model containing the results.
     */
    void addMatchResultsToView(FoundMatchesModel matchModel) {
        // Requires the view not to have been created in edit mode, since the adapter is null then.
        foundMatchesAdapter.addItems(matchModel);
    }

    private void setupOnItemClickListener() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchTrackDetails(position);
            }
        });
    }

    private void launchTrackDetails(int position) {
        Context context = getContext();
        // Track details are started from an Activity, so nothing happens with any other context.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Object item = foundMatchesAdapter.getItem(position);
            // The ad row returns a View rather than a HistoryItem, so tapping it opens nothing.
            if (item instanceof HistoryItem) {
                HistoryItem historyItem = (HistoryItem) item;
                Bundle bundle = TrackDetailsArgs.make(historyItem);
                TrackDetailsActivity.startActivity(activity, bundle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The adapter is removed and pending additions are cancelled, so no rows are added after
        // the view has left the window.
        setAdapter(null);
        if (foundMatchesAdapter != null) {
            foundMatchesAdapter.cancelAddItems();
        }
        super.onDetachedFromWindow();
    }
}
