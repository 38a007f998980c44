/*
 * Shows one chart as a card: its title, a tap target that opens the full chart, and a nested grid
 * of its leading tracks with the country name. The constructor inflates grid_card and finds the
 * views once, and bindData fills them from a ChartInfo. The grid and the country text appear only
 * when DiscoverCache reports the default country. Each bind then builds a new
 * ChartCardItemAdapter, which starts its own chart load.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.chart.ChartActivity;
import com.sonyericsson.trackid.activity.chart.ChartInfo;
import com.sonyericsson.trackid.activity.discover.DiscoverAnalytics;
import com.sonyericsson.trackid.activity.discover.DiscoverCache;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.font.Font;

/**
 * A GridCard displaying information about a chart
 */
public class ChartCard extends FrameLayout {

    private TextView title;
    private TextView country;
    private RecyclerView chartList;

    /**
     * Creates an instance of this CardView
     * @param context the context
     */
    public ChartCard(Context context) {
        super(context);
        inflate(context, R.layout.grid_card, this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // These views are found once here and reused by each later bindData call.
        chartList = Find.view(this, R.id.chart_list);
        title = Find.view(this, R.id.title_view);
        country = Find.view(this, R.id.country_view);
        Font.setRobotoRegularOn(title);
    }

    /**
     * Sets the data for this element
     * @param viewData the data to set
     */
    public void bindData(ListViewData viewData) {
        // viewData.object must hold a ChartInfo, otherwise the cast throws ClassCastException.
        final ChartInfo chartInfo = (ChartInfo) viewData.object;
        title.setText(chartInfo.title());
        Font.setRobotoRegularOn(title);
        Font.setRobotoLightOn(country);
        setupMoreButton(chartInfo.mimeType(), chartInfo.analyticsTitle());
        getCountryAndContent(chartInfo);
    }

    private void setupMoreButton(final String mimeType, final String analyticsTitle) {
        TextView moreButton = Find.view(this, R.id.more_view);
        Font.setRobotoBoldOn(moreButton);

        // The listener goes on the whole card rather than on more_view, so a tap anywhere on the
        // card opens ChartActivity; more_view itself only gets a font.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverAnalytics.moreButtonClicked(analyticsTitle);
                Bundle args = new Bundle();
                // ChartActivity receives the chart's mime type under the "mime_type" key.
                args.putString("mime_type", mimeType);
                BaseActivity.start(getContext(), args,
                        ChartActivity.class, 1);
            }
        });
    }

    private void getCountryAndContent(final ChartInfo chartInfo) {
        // The content is filled in only when the callback runs. Until then the grid and country
        // text keep whatever they showed before.
        DiscoverCache.getDefaultCountry(new DiscoverCache.CountryListener() {
            @Override
            public void onCountry(Country country) {
                setContent(chartInfo, country);
            }
        });
    }

    private void setContent(final ChartInfo chartInfo, Country defaultCountry) {
        // A new adapter is made on every call, and its constructor starts loading the chart
        // tracks.
        ChartCardItemAdapter chartCardAdapter = new ChartCardItemAdapter(getContext(), chartInfo);
        chartList.setAdapter(chartCardAdapter);
        // With nested scrolling turned off, the inner grid does not take part in the outer list's
        // scrolling.
        chartList.setNestedScrollingEnabled(false);
        country.setText(defaultCountry.countryName);
    }
}
