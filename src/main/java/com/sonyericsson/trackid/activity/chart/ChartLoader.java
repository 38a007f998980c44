package com.sonyericsson.trackid.activity.chart;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.util.ChartUtils;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Loads the chart named by the mime type in the bundle ({@link ChartActivity#KEY_MIME_TYPE}), for
 * the country picked for that chart or else the default country.
 */
public class ChartLoader extends AsyncTaskLoader<Chart> {
    private final String mMimeType;

    public ChartLoader(Bundle args) {
        super(AppContext.get());
        String mimeType = args != null ? args.getString(ChartActivity.KEY_MIME_TYPE) : null;
        // Same fallback as ChartConfiguration.get: an unknown kind loads the top chart.
        mMimeType = ChartConfiguration.get(mimeType).mimeType();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Chart loadInBackground() {
        ApplicationInitializer.waitForInitializedSynchronously();
        String countryCode = ChartUtils.getSelectedChartCountry(mMimeType);
        // Chart.fetch returns null for a null url (before server discovery).
        return Chart.fetch(ChartUtils.getCountryTrendingUrl(countryCode, mMimeType));
    }
}
