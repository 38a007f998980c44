package com.sonyericsson.trackid.actionband;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.actionband.actions.Action;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.models.Track;

import java.util.ArrayList;

/**
 * This is the view used in the Track Details  screen to display the
 * available options for the currently selected track.
 * This can be anything like adding a track to spotify, downloading it etc etc.
 */
public class ActionBandView extends FrameLayout {
    private ActionsProvider mActionsProvider;

    public ActionBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Init UI elements for this view
     * @param context
     */
    private void init(Context context) {
        inflate(context, R.layout.track_details_fragment_action_band, this);
    }

    /**
     * Prepares this ActionBandView for the incoming track, will only load the first time it is called (Preventing scrolling reloads etc),
     * and will not re-load if the user selects a new track while the fragment is visible (Preserver Actions as they were for the first track selected e.g. Preview Pause etc)
     * @param track
     */
    public void configureActionBand(Track track) {
        // The grid adapter marks the band as configured, so only the first call builds actions. A
        // later call with another track keeps the actions and views made for the first track.
        if(!alreadyConfigured()){
            Context context = getContext();
            setupActionsProvider(context, track);
            // Must run after setupActionsProvider, because setupActions reads mActionsProvider.
            setupActions();
        }
    }

    /**
     * Check if we already loaded the band for the current track, as Fragments saves all fragment data on recreation (Orientation) everything will
     * be magically reused, and there is no new configuration needed
     * @return true if previous configuration was done
     */
    private boolean alreadyConfigured(){
        boolean isConfigured = false;
        // The adapter is the only configured flag, and only setupGridView sets it. A view restored
        // with its adapter in place is therefore not rebuilt.
        GridView gridview = (GridView) findViewById(R.id.gridView);
        ListAdapter adapter = gridview.getAdapter();
        if(adapter != null){
            isConfigured = true;
        }
        return isConfigured;
    }
    /**
     * Fills the ActionBand with a set of actions.
     */
    private void setupActions() {
        ArrayList<Action> actions = mActionsProvider.getActions();
        setupGridView(actions);
    }

    private void setupActionsProvider(Context context, Track track) {
        // The provider is created once per view and reused. Each call only replaces its track.
        if (mActionsProvider == null) {
            mActionsProvider = new ActionsProvider(context);
        }
        mActionsProvider.setTrack(track);
        // The foreground layer fades out with a duration of 1200 while the band is being filled.
        ViewUtils.fadeOutView(findViewById(R.id.action_band_foreground), 1200);
    }

    /**
     * Override the FrameLayout background color method.
     * @param color Sets this ActionBands background.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The foreground gets the same color so that it matches the band's background until it has
        // faded out.
        findViewById(R.id.action_band_foreground).setBackgroundColor(color);
    }

    private void setupGridView(ArrayList<Action> actions) {
        GridView gridview = (GridView) findViewById(R.id.gridView);
        gridview.setAdapter(new GridAdapter(actions));
    }
}
