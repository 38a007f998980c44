/*
 * Shows one HistoryItem in the shared track row layout, adding a timestamp and a city resolved in
 * the background. bindView stores the item and the delete flag, then runs the base binding, which
 * calls back into the getters and isDeleteEnabled overridden here. A trash-bin tap ends in
 * deleteItem, which removes the item from the shared history. Opening details first logs the
 * item's position in that history.
 */
package com.sonyericsson.trackid.components.trackItemView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.GeoCoding;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;

/**
 * HistoryItemView is a simple track list view item.
 * Used in the history list.
 */

public class HistoryItemView extends TrackItemView {


    private HistoryItem historyItem;
    /**
     * The value at the first bind decides whether the base touch handler gets a trash bin at all;
     * later binds only show or hide the trash root.
     */
    private boolean deleteEnabled;

    /**
     * Constructor.
     * @param context The context to use.
     */
    public HistoryItemView(final Context context) {
        super(context);

        // The location row is visible for every history item; only its city text is hidden and
        // shown per bind.
        final View root = Find.view(this, R.id.list_item_location_container);
        root.setVisibility(VISIBLE);

        Font.setRobotoRegularItalic(timeStampView, locationTextView);
    }

    /**
     * Bind a item view with a specific history item.
     *
     * @param item the model of the view.
     * @param deleteTrashCanEnabled Indicates if the delete option in trash can enabled or not.
     */
    public void bindView(final HistoryItem item, final boolean deleteTrashCanEnabled) {
        // Both fields must be set before the base bindView, which reads them through the
        // overridden methods.
        historyItem = item;
        deleteEnabled = deleteTrashCanEnabled;
        bindView();
    }

    @Override
    protected void deleteItem() {
        // Reached only after the base class has finished the shrink animation.
        HistoryHolder.getHistory().delete(historyItem);
    }


    @Override
    protected String getTrackName() {
        return historyItem.getTrackName();
    }

    @Override
    protected String getArtistName() {
        return historyItem.getArtistName();
    }

    @Override
    protected Link getImageLink() {
        return historyItem.getImageLink();
    }

    @Override
    protected void bindItemDetails() {
        super.bindItemDetails();

        final String timestamp = ViewUtils.getFormattedTimestamp(historyItem.getTimeStampMs());
        ViewUtils.setTextViewText(timeStampView, timestamp);

        // Hidden until the lookup resolves, so a reused view never shows the previous item's city.
        locationTextView.setVisibility(GONE);
        GeoCoding.reversedGeoLookup(historyItem, new GeoCoding.Listener() {
            @Override
            public void onResolved(final HistoryItem item, final String city) {
                // The answer may arrive after the view was rebound or detached, so the city is
                // shown only if it is non-empty, the item is still the bound one and the view is
                // still attached.
                if (!TextUtils.isEmpty(city)
                        && item.equals(historyItem)
                        && ViewCompat.isAttachedToWindow(HistoryItemView.this)) {
                    locationTextView.setVisibility(VISIBLE);
                    ViewUtils.setTextViewText(locationTextView, city);
                }
            }
        });
    }

    @Override
    protected void startTrackDetails() {
        logAnalyticsOpenHistoryItem();
        final Integer extraFlags = null;
        final Bundle args = TrackDetailsArgs.make(historyItem, extraFlags);
        args.putBoolean("slide", true);
        TrackDetailsActivity.startActivity(getActivity(), args);
    }

    private void logAnalyticsOpenHistoryItem() {
        final History history = HistoryHolder.getHistory();
        // Find the index for a history item
        int index = 0;
        if (historyItem != null) {
            // Linear scan that stops at the first equal entry. If none matches, the index ends at
            // history.size(); for example, 5 for a five-item history.
            for (; index < history.size() && !historyItem.equals(history.get(index)); index++);
            ApplicationSessionEvents.getInstance().setHistoryOpenTrackDetailsIndex(index);
        }
    }

    @Override
    protected boolean isDeleteEnabled() {
        return deleteEnabled;
    }

}
