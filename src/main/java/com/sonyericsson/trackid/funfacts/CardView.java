package com.sonyericsson.trackid.funfacts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;

/**
 * CardView for Fun Facts cards.
 */
public class CardView extends LinearLayout {

    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Constructor used when inflating from XML.
     * @param context The context.
     * @param attrs The attribute set.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are inflated here with the application context, not the one passed in.
        init();
    }

    /**
     * Activate the card with the new data for the given track.
     * @param ixdavanId The ixdavan id for the track.
     * @param userHasVoted If the user has voted on the track.
     */
    public void activate(String ixdavanId, boolean userHasVoted) {
        FunFactProvider provider = new FunFactProvider();
        // The card is shown only for a non-zero index; otherwise its visibility is left as it was.
        if (provider.getIndexForItem(ixdavanId) != 0) {
            this.setVisibility(View.VISIBLE);
        }
        // Zero extra cards once the user has voted, one otherwise. The same count goes to the
        // indicators and the adapter, so the dot count and the page count stay in step.
        int cardsToShow = userHasVoted ? 0 : 1;
        setupIndicatorGroup(provider.getItemListSize(ixdavanId, cardsToShow));
        PagerAdapter adapter = new FunFactsCardAdapter(getContext(),
                provider.getFact(ixdavanId), provider.getItemList(ixdavanId), ixdavanId, cardsToShow);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The listener from an earlier activate call is replaced, not stacked.
        if (mPageChangeListener != null) {
            pager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RadioGroup mIndicatorGroup = (RadioGroup) findViewById(R.id.indicator_group);
                // Radio button ids equal page positions, so checking the position selects the
                // matching dot.
                mIndicatorGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(mPageChangeListener);
        pager.setAdapter(adapter);
    }

    private void init() {
        inflate(TrackIdApplication.getAppContext(), R.layout.card_pager_layout, this);
    }

    private void setupIndicatorGroup(int listSize) {
        RadioButton button;
        RadioGroup mIndicatorGroup = (RadioGroup) findViewById(R.id.indicator_group);
            if(mIndicatorGroup != null) {
                mIndicatorGroup.removeAllViews();
            }
        for (int i = 0; i < listSize; i++) {
            button = new RadioButton(getContext());
            // Ids 0..n-1 are what onPageSelected relies on to map pages to dots.
            button.setId(i);
            button.setButtonDrawable(R.drawable.transparent_pixel);
            button.setBackgroundResource(R.drawable.card_indicator_style);
            // The first dot starts checked, matching the pager's initial page 0.
            button.setChecked(0 == i);
            if(mIndicatorGroup != null) {
                mIndicatorGroup.addView(button);
            }
        }
    }

}
