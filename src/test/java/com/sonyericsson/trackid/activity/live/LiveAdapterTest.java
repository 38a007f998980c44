/*
 * Builds a LiveAdapter on a bare activity and takes the view type at position 0 of the empty
 * adapter as the padding row's type. After two inserts and one dropOld, the test expects two rows,
 * padding at position 1, and a removal reported at position 1, just above the padding.
 */
package com.sonyericsson.trackid.activity.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.sonyericsson.trackid.model.LiveItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Live list's log: when it grows too long its oldest entry goes, the bottom padding stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAdapterTest {

    @Test
    public void droppingTheOldEntryKeepsTheBottomPaddingAndTellsTheList() {
        LiveAdapter adapter = new LiveAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        int padding = adapter.getItemViewType(0);
        adapter.insert(new LiveItem());
        adapter.insert(new LiveItem());
        // A one-element array lets the anonymous observer write the start position, and -1 remains
        // if no removal is reported.
        final int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = positionStart;
            }
        });

        adapter.dropOld();

        assertEquals(2, adapter.getItemCount());
        assertEquals(padding, adapter.getItemViewType(1));
        assertEquals(1, removed[0]);
    }
}
