// Stand-in for the Wear data layer (Google Play services, not available here): the data events of one change, readable until released.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> mEvents;

    public DataEventBuffer(List<DataEvent> events) {
        mEvents = new ArrayList<DataEvent>(events);
    }

    public int getCount() {
        return mEvents.size();
    }

    public DataEvent get(int index) {
        return mEvents.get(index);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.unmodifiableList(mEvents).iterator();
    }

    /** After release the buffer is empty. */
    public void release() {
        mEvents = Collections.emptyList();
    }
}
