/*
 * Shows found matches in a list backed by a FoundMatchesAdapter, which is created in the
 * constructor unless the view is in layout editor preview. addMatchResultsToView passes the
 * model's items to the adapter, which adds them to the list one at a time on a delay. A click on a
 * row whose item is a UserActivityData opens track details. Detaching from the window removes the
 * adapter and cancels any pending additions.
 */
package com.sonyericsson.trackid.pendingsearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivityLauncher;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * ListView responsible for rendering the found matches.
 */
public class FoundMatchesListView extends ListView {

    FoundMatchesAdapter mFoundMatchesAdapter;

    /**
     * Default Constructor.
     *
     * @param context The context.
     * @param attrs   The attributeSet.
     */
    public FoundMatchesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In edit mode no adapter is made and mFoundMatchesAdapter stays null, so
        // addMatchResultsToView needs a view created outside the editor.
        if (!isInEditMode()) {
            mFoundMatchesAdapter = new FoundMatchesAdapter(context);
            setAdapter(mFoundMatchesAdapter);
        }

        setupOnItemClickListener();
    }

    /**
     * Add found matches to the list view, animated
     *
     * @param foundMatchesModel The found matches to add to the list view.
     */
    void addMatchResultsToView(FoundMatchesModel foundMatchesModel) {
        // The adapter takes only the first list it is given and ignores later calls, since its
        // pending list is never cleared.
        mFoundMatchesAdapter.addActivities(foundMatchesModel.getItems());
    }

    private void setupOnItemClickListener() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchTrackDetails(position);
            }
        });
    }

    private void launchTrackDetails(int position) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The last position is the ad row, whose item is the ad view, so the instanceof check
            // skips it.
            Object object = mFoundMatchesAdapter.getItem(position);
            if (object instanceof UserActivityData) {
                UserActivityData data = (UserActivityData) object;
                Bundle bundle = TrackDetailsActivityLauncher
                        .getTrackDetailsLaunchBundle(data, (Integer) null);
                TrackDetailsActivityLauncher.startActivity(activity, bundle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setAdapter(null);
        if (mFoundMatchesAdapter != null) {
            // Removing the delayed runnable stops further items from being added after the view
            // has left the window.
            mFoundMatchesAdapter.cancelAddItems();
        }

        super.onDetachedFromWindow();
    }
}
