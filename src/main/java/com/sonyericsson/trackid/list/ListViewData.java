package com.sonyericsson.trackid.list;

/**
 * Data used for the ListViewAdapter.
 */
public class ListViewData {

    //the viewtype for the item
    public int viewType;

    //the data that should be bound to the view
    public Object object;

    /**
     * viewType selects the view in ListViewHolder.create. object may be null.
     */
    public ListViewData(int viewType, Object object) {
        this.viewType = viewType;
        this.object = object;
    }
}
