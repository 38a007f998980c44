/*
 * Builds list row holders. create maps a ViewType constant to a newly constructed row view and
 * wraps it. getView hands that view back as whatever type the binding code expects. The
 * constructor is private, so create is the only way to get a holder, and each holder's root is the
 * same view passed to the RecyclerView base class.
 */
package com.sonyericsson.trackid.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.list.views.AdView;
import com.sonyericsson.trackid.list.views.ChartCard;
import com.sonyericsson.trackid.list.views.ChartCardItem;
import com.sonyericsson.trackid.list.views.CountrySelectorView;
import com.sonyericsson.trackid.list.views.LoadingView;
import com.sonyericsson.trackid.list.views.PlaylistsCard;
import com.sonyericsson.trackid.list.views.PlaylistsCardItem;
import com.sonyericsson.trackid.list.views.ProviderFooterView;
import com.sonyericsson.trackid.list.views.TransparentBottomFillView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;

public class ListViewHolder extends RecyclerView.ViewHolder {

    /**
     * This is the same object as itemView, kept as a field so getView can return it.
     */
    public View root;

    private ListViewHolder(View root) {
        super(root);
        this.root = root;
    }

    /**
     * The data this should hold, ie. all views for a viewHolder should be created here.
     *
     * @param viewType
     * @param context
     */
    public static ListViewHolder create(int viewType, Context context) {
        View root;
        switch (viewType) {
            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL:
                root = new TransparentBottomFillView(context);
                break;
            case ViewType.PROVIDER_FOOTER:
                root = new ProviderFooterView(context);
                break;
            case ViewType.AD:
                root = new AdView(context);
                break;
            case ViewType.TRANSPARENT:
                root = new TransparentView(context);
                break;
            case ViewType.COUNTRY_SELECTOR:
                root = new CountrySelectorView(context);
                break;
            case ViewType.LOADING_SPINNER_FULL_SCREEN:
                root = new LoadingView(context, false);
                break;
            case ViewType.CHART:
                root = new ChartCard(context);
                break;
            case ViewType.CHART_ITEM:
                root = new ChartCardItem(context);
                break;
            case ViewType.PLAYLISTS:
                root = new PlaylistsCard(context);
                break;
            case ViewType.PLAYLISTS_ITEM:
                root = new PlaylistsCardItem(context);
                break;
            default:
                // TRACK and any unrecognised type fall through to a track item, so an unknown
                // value produces a track row rather than an error.
                root = new TrackItemView(context);
        }

        //todo this should maybe be used with generics instead, i.e. ListViewHolderGeneric<T>
        // where the ListViewHolder holds the:
        // root, View view, and the generic <T>
        return new ListViewHolder(root);
    }

    /**
     * The cast is unchecked because of type erasure. Asking for the wrong type fails with a
     * ClassCastException where the caller assigns the result, not inside this method.
     */
    public <T> T getView() {
        return (T)root;
    }
}
