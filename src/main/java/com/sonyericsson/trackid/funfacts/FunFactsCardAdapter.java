package com.sonyericsson.trackid.funfacts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.FontUtils;
import com.velnenor.trackidcommon.util.Settings;

/**
 * This class is a helper adapter of the cards, it sets everything on the cards,
 * data, font, listener and more.
 */
class FunFactsCardAdapter extends PagerAdapter {
    private final Context context;
    private final String gnid;
    private final String[] itemList;
    private final FunFact funFact;
    private final int votingCard;

    /**
     * This adapter provides the cards data.
     * @param context The Context.
     * @param funFact The list of details or fact to display.
     * @param itemList The list of items to show/display.
     * @param gnid The id of the track.
     * @param votingCard Shows the votingCard if it is not zero.
     */
    public FunFactsCardAdapter(Context context, FunFact funFact, String[] itemList,
                                                                        String gnid, int votingCard) {
        this.context = context;
        this.itemList = itemList;
        this.gnid = gnid;
        this.funFact = funFact;
        this.votingCard = votingCard;
    }

    @Override
    public int getCount() {
        // Fact cards come first, then votingCard extra pages. With 3 facts and votingCard 1 the
        // pager has 4 pages: positions 0 to 2 are facts and 3 is the feedback card.
        return itemList.length + votingCard;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the card view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Only position itemList.length, right after the last fact, gets the feedback card. Every
        // other position is used as an index into itemList.
        if ( position == itemList.length ) {
            view = getFeedbackCard(container, layoutInflater);
        } else {
            view = getFactCard(container, layoutInflater, position);
        }
        //add the card to view
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes both card layouts have a RelativeLayout root; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Get the details of fact cards.
     * @param container The view to add the card to.
     * @param layoutInflater The object to inflate views for the details.
     * @param position The current position to represent the card.
     * @return the View (card) to show the details in.
     */
    private View getFactCard(ViewGroup container, LayoutInflater layoutInflater, int position) {
        View view = layoutInflater.inflate(R.layout.card_details_layout,
                                        container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.card_title_text);
        FontUtils.setRobotoRegular(context, titleTextView);
        // funFact.title must not be null, because isEmpty is called on it directly. An empty title
        // leaves the layout's own text in place.
        if ( titleTextView != null && !funFact.title.isEmpty()) {
            titleTextView.setText(funFact.title);
        }
        TextView factTextView = (TextView) view.findViewById(R.id.card_sub_text);
        FontUtils.setRobotoLight(context, factTextView);
        // Text is set only when the track id equals the fact's gnid. A fact supplied for a
        // different id, such as the provider's index-0 fallback, keeps the layout's default text.
        if (factTextView != null && gnid.equals(funFact.gnid)
                && !TextUtils.isEmpty(itemList[position])) {
            factTextView.setText(itemList[position]);
        }
        return view;
    }

    /**
     * Get the feedback card.
     * @param container The view to add the card to.
     * @param layoutInflater The object to inflate views for the feedback card.
     * @return Returns the Card that is to be the foot feedback card.
     */
    private View getFeedbackCard(ViewGroup container, LayoutInflater layoutInflater) {

        //add the feedback card to view
        View view =  layoutInflater.inflate(R.layout.card_voting_layout,
                container, false);

        ImageButton positiveImageButton = (ImageButton) view
                .findViewById(R.id.card_positive_button);
        positiveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons set the same "fun-facts" flag to true, so the preference records
                // that a vote was cast but not which one. Only the analytics event carries the
                // vote itself.
                Settings.setSharedPrefsBoolean(TrackIdApplication.getAppContext(),
                        "fun-facts", true);
                ViewUtils.showShortToast(TrackIdApplication.getAppContext(),
                        R.string.voting_thank_response);
                GoogleAnalyticsTracker.getInstance().trackRateEvent("FUN-FACTS",
                        "USEFUL", gnid, true, SamplingProbabilities.SAMPLE_100_PERCENT);

            }
        });

        ImageButton negativeImageButton = (ImageButton) view
                .findViewById(R.id.card_negative_button);
        negativeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.setSharedPrefsBoolean(TrackIdApplication.getAppContext(),
                        "fun-facts", true);
                ViewUtils.showShortToast(TrackIdApplication.getAppContext(),
                        R.string.voting_thank_response);
                // This differs from the positive handler only in the "USELESS" label and the false
                // flag.
                GoogleAnalyticsTracker.getInstance().trackRateEvent("FUN-FACTS",
                        "USELESS", gnid, false, SamplingProbabilities.SAMPLE_100_PERCENT);

            }
        });
        return view;
    }

}
