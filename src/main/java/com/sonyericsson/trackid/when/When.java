package com.sonyericsson.trackid.when;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * Contains bindings for views.
 */
public class When {

    /**
     * Binds the onClick callback for the given view.
     * @param view the view that should be clickable.
     * @param listener the listener that should be set as callback.
     */
    public static void clicked(View view, View.OnClickListener listener) {
        // Replaces any click listener set earlier on this view.
        view.setOnClickListener(listener);
    }


    /**
     * Binds a listener onto the view.
     * @param view the view to bind the listener on.
     * @param listener the MotionEvent listener here called as a touch listener.
     */
    public static void touched(View view, View.OnTouchListener listener) {
        // Replaces any earlier touch listener. The listener's return value decides whether the
        // view's own touch handling still runs.
        view.setOnTouchListener(listener);
    }

    /**
     * Adds a layout change listener to the view.
     * @param view the view to bind the listener on.
     * @param listener the listener called when the layout of the view changes.
     */
    public static void layoutChanged(View view, View.OnLayoutChangeListener listener) {
        // Adds rather than replaces, so calling this twice registers the listener twice.
        view.addOnLayoutChangeListener(listener);
    }

    /**
     * Sets an {@link android.widget.AdapterView.OnItemClickListener} on the provided
     * {@link android.widget.ListView}.
     * @param listView the view to set the listener on.
     * @param listener the listener to set.
     */
    public static void clicked(ListView listView, AdapterView.OnItemClickListener listener) {
        // Replaces any earlier item click listener on the list.
        listView.setOnItemClickListener(listener);
    }

    /**
     * Binds the onLongClick callback for the given view.
     */
    public static void longClicked(View view, View.OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
    }

    /**
     * Sets an item selected listener on the provided spinner.
     */
    public static void itemSelectedIn(Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }
}
