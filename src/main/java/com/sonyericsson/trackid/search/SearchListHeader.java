/*
 * Section header for the search list: shows the category label and, when the category filled its
 * three-row cap, a see-all button. Pressing the button saves the current search string to history
 * and opens SearchMoreActivity with the category, the search string and the more link from the
 * response. It then logs which category was expanded. Unlike the result rows, it does not end the
 * search session tracker.
 */
package com.sonyericsson.trackid.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.search.SearchMoreActivity;
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;

public class SearchListHeader extends FrameLayout implements AdapterUtils.BindableView {
    public SearchListHeader(Context context) {
        super(context);
        // attachToRoot is true, so the header layout becomes this view's child and the ViewHolder
        // finds its views inside it.
        LayoutInflater.from(context).inflate(R.layout.search_list_header, this, true);
    }

    @Override
    public void init(RecyclerView.ViewHolder holder, Object data) {
        if (!(data instanceof Data)) {
            throw new IllegalArgumentException(
                    "Argument data must be of type " + SearchListHeader.Data.class.getName()
            );
        }
        if (!(holder instanceof ViewHolder)) {
            throw new IllegalArgumentException(
                    "Argument holder must be of type "
                            + SearchListHeader.ViewHolder.class.getName()
            );
        }

        mData = (Data) data;
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.text.setText(mData.text);
        // GONE rather than INVISIBLE, so a header without the button takes no space for it.
        viewHolder.seeAllButton.setVisibility(mData.showMoreButton ? VISIBLE : GONE);
        // The listener is set even when the button is hidden; it reads mData at click time, so a
        // recycled header opens its current category.
        When.clicked(viewHolder.seeAllButton, openMore());
    }

    private View.OnClickListener openMore() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchString = SearchString.get();
                SearchHistory.add(searchString);
                SearchMoreActivity.startActivity(
                        getContext(), mData.category,
                        searchString, mData.moreHref
                );
                // Maps the category id to an analytics action; an id outside the three categories
                // leaves it null, and nothing is logged.
                String actionString = null;
                switch (mData.category) {
                    case SearchAdapter.CATEGORY_ARTIST:
                        actionString = "MORE-ARTISTS";
                        break;
                    case SearchAdapter.CATEGORY_ALBUM:
                        actionString = "MORE-ALBUMS";
                        break;
                    case SearchAdapter.CATEGORY_TRACK:
                        actionString = "MORE-TRACKS";
                        break;
                }
                if (actionString != null) {
                    SearchAnalytics.trackMoreOpened(actionString);
                }
            }
        };
    }

    private Data mData;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View seeAllButton;
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = Find.view(itemView, R.id.text);
            seeAllButton = Find.view(itemView, R.id.see_all_button);
        }
    }


    /**
     * Built by SearchAdapter.getItem: category is a CATEGORY_ id, and showMoreButton is true when
     * the section holds three rows.
     */
    public static class Data {
        private String text;
        private int category;
        private boolean showMoreButton;
        private String moreHref;

        public Data(String text, int category, boolean showMoreButton, String moreHref) {

            this.text = text;
            this.category = category;
            this.showMoreButton = showMoreButton;
            this.moreHref = moreHref;
        }
    }
}
