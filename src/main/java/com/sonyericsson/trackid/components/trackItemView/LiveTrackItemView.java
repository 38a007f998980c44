package com.sonyericsson.trackid.components.trackItemView;

import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import android.content.Context;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;

/**
 * LiveTrackItemView is a simple track list view item showing a country name.
 */

public class LiveTrackItemView extends TrackItemView {

    /**
     * Constructor.
     * @param context The context to use.
     */
    public LiveTrackItemView(final Context context) {
        super(context);

        // Location container is made visible for this item type.
        final View root = Find.view(this, R.id.list_item_location_container);
        root.setVisibility(VISIBLE);

        Font.setRobotoRegularOn(mTimeStampView);
    }

    /**
     * Display the country name in upper case.
     * @param countryName country's name.
     */
    public void bindCountry(final String countryName) {
        // The timestamp view is reused here to display the country name.
        ViewUtils.setTextToUpperCase(mTimeStampView, countryName);
    }

    /**
     * Expand the view.
     * @param duration The animation's duration
     */
    public void expand(final int duration) {
        // Expands only the first child view, not this frame itself.
        ViewUtils.expand(getChildAt(0), 0, duration, null);
    }

}
