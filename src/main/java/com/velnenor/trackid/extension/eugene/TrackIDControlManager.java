/*
 * Concrete manager for the wearable display. It opens on the home control and sizes layouts from
 * two dimension resources. It also subscribes to four recognition-result actions, which the base
 * manager's receiver hands to the current control while started.
 */
package com.velnenor.trackid.extension.eugene;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Messenger;

import com.sonyericsson.trackid.R;
import com.velnenor.trackid.extension.control.ControlManager;

/**
 * ControlManager class that shows the initial control.
 */
public class TrackIDControlManager extends ControlManager {

    public TrackIDControlManager(Context context, String controlInstanceId, Messenger controlThisBelongsTo) {
        super(context, controlInstanceId, controlThisBelongsTo);
    }

    @Override
    public Intent getIntialControl() {
        Intent intent = new Intent(getContext(), HomeControlManaged.class);
        return intent;
    }

    @Override
    public int getDisplayShortest() {
        // ControlManaged uses this as the width in portrait and as the height in landscape.
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.swr30_display_size_shortest);
    }

    @Override
    public int getDisplayLongest() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.swr30_display_size_longest);
    }

    /**
     * The base manager registers this filter in onStart and unregisters it in onStop.
     * RecordControlManaged maps these actions to the match or no-match screens.
     */
    @Override
    protected IntentFilter registerIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnenor.acr.ACTION_MATCH_EXTENSION");
        filter.addAction("com.velnenor.acr.ACTION_NO_MATCH_EXTENSION");
        filter.addAction("com.velnenor.acr.ACTION_NO_NETWORK_EXTENSION");
        filter.addAction("com.velnenor.acr.ACTION_ERROR");
        return filter;
    }

}
