/*
 * Shows one chart page. When the view is created, it picks the chart kind by its position in
 * ChartConfiguration, builds a RecyclerView with a ChartAdapter, and fetches the chart on a new
 * thread. The tracks are then posted back to the UI thread. The country comes from the arguments
 * or from a country picked later through the adapter, which is stored for that chart kind and
 * triggers a reload. A null mRecyclerView after onDestroyView tells pending loads and reloads to
 * skip their work.
 */
package com.sonyericsson.trackid.activity.chart;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.util.ChartUtils;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * One page of {@link ChartPagerAdapter}: the chart at a position of {@link ChartConfiguration}
 * for a country.
 */
public class ChartFragment extends Fragment implements ChartAdapter.CountryListener {

    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_POSITION = "position";

    private ChartInfo mChartInfo;
    private String mCountryCode;
    private ChartAdapter mChartAdapter;
    private RecyclerView mRecyclerView;

    /**
     * @param countryCode the country of the chart; null for the one picked for the chart or the
     *                    default country.
     * @param position the chart's position in {@link ChartConfiguration}.
     */
    public static ChartFragment newInstance(String countryCode, int position) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString(KEY_COUNTRY_CODE, countryCode);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the chart at position 0 is used.
        mChartInfo = ChartConfiguration.get(args != null ? args.getInt(KEY_POSITION) : 0);
        // The argument is read only while no country is set, so a country set by reload before the
        // view is recreated wins over it.
        if (mCountryCode == null && args != null) {
            mCountryCode = args.getString(KEY_COUNTRY_CODE);
        }
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mChartAdapter = new ChartAdapter(getActivity(), mChartInfo);
        mRecyclerView.setAdapter(mChartAdapter);
        load();
        return mRecyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.setAdapter(null);
        // load's UI callback and reload both check this null to do nothing once the view is gone.
        mRecyclerView = null;
    }

    /**
     * Loads the chart again for the given country.
     * @param country the country; null keeps the current one.
     */
    public void reload(Country country) {
        if (country != null) {
            mCountryCode = country.countryCode;
        }
        // Without a view the new code is only stored, and the load in the next onCreateView uses
        // it.
        if (mRecyclerView != null) {
            load();
        }
    }

    @Override
    public void onCountrySelected(Country country) {
        if (country != null) {
            // The choice is stored per chart mime type, which is where load falls back to for a
            // null code.
            ChartUtils.setChartCountry(mChartInfo.mimeType(), country.countryCode);
            reload(country);
        }
    }

    private void load() {
        // These copies fix the inputs at call time, so a later reload changing mCountryCode does
        // not alter this fetch.
        final ChartInfo chartInfo = mChartInfo;
        final String countryCode = mCountryCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null code is resolved here, off the UI thread, to the country picked for this
                // chart kind.
                String code = countryCode != null ? countryCode
                        : ChartUtils.getSelectedChartCountry(chartInfo.mimeType());
                final Chart chart = Chart.fetch(ChartUtils.getCountryTrendingUrl(code, chartInfo.mimeType()));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a null or empty chart, or once the view is gone, nothing changes and
                        // the tracks already shown stay.
                        if (mRecyclerView != null && chart != null && !ListUtils.isEmpty(chart.getChart())) {
                            mChartAdapter.setTracks(chart.getChart());
                            // The country listener is attached only after tracks have arrived.
                            mChartAdapter.setCountryListener(ChartFragment.this);
                        }
                    }
                });
            }
        }).start();
    }
}
