/*
 * Supplies the chart list's rows: one country selector row first, one row per track after it, and
 * a transparent padding row at the end. The countries are downloaded asynchronously through
 * CountryHelper.loadRegions, and the stored country code is read on a background thread during
 * construction. Each bind of the selector row selects the stored country again. A touch flag tells
 * user picks from selection events the spinner fires by itself. A pick that follows a touch and
 * has a new code updates mSelectedCountryCode and notifies the CountryListener, while any other
 * selection event moves the spinner back to the stored country.
 */
package com.sonyericsson.trackid.activity.chart;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.model.Countries;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.util.ChartUtils;
import com.sonyericsson.trackid.util.CountryHelper;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic Chart Adapter
 */
class ChartAdapter extends ListViewAdapter {

    private final ChartInfo mChartInfo;

    private List<Track> mChartTracks;

    private Activity mActivity;
    private ArrayList<Country> mCountries;
    private ArrayAdapter<Country> mSpinnerAdapter;
    private CountryListener mCountryListener;

    /**
     * Written by the thread started in setPreSelectedCountryCode and read on the UI thread;
     * volatile makes that write visible, but the value may still be null when the selector row is
     * first bound.
     */
    private volatile String mSelectedCountryCode;

    /**
     * Set by the spinner's touch listener and cleared after the next item-selected event, so only
     * selections that follow a touch count as user choices.
     */
    private boolean mUserSelectInSpinnerStupidWorkaround;

    interface CountryListener {
        void onCountrySelected(Country country);
    }

    ChartAdapter(Activity activity, ChartInfo chartInfo) {
        super(activity);
        mActivity = activity;
        mChartInfo = chartInfo;
        setPreSelectedCountryCode();
        setupCountrySelectorAdapter();
    }

    public void setTracks(List<Track> chartTracks) {
        mChartTracks = chartTracks;
        mDataSet.clear();
        mDataSet.add(0, new ListViewData(ViewType.COUNTRY_SELECTOR, null));
        mDataSet.add(1, new ListViewData(ViewType.TRANSPARENT_BOTTOM_LIST_FILL, null));

        // Inserting at index 1 from the last track to the first keeps chart order; for tracks A, B
        // and C, C goes in, then B before it, then A, giving selector, A, B, C, padding.
        for (int i = chartTracks.size() - 1; i >= 0; i--) {
            mDataSet.add(1, new ListViewData(ViewType.TRACK, chartTracks.get(i)));
        }

        notifyDataSetChanged();
    }

    boolean isPopulatedWithTracks() {
        // The selector and padding rows take two slots, so this is true with one or more
        // tracks.
        return mDataSet.size() > 2;
    }

    void setCountryListener(CountryListener countryListener) {
        mCountryListener = countryListener;
    }

    private void setPreSelectedCountryCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Until this thread finishes, mSelectedCountryCode is null and bindSelectorView
                // selects no country.
                mSelectedCountryCode = ChartUtils.getSelectedChartCountry(mChartInfo.mimeType());
            }
        }).start();
    }

    private void setupCountrySelectorAdapter() {
        mCountries = new ArrayList<>();
        // The ArrayAdapter is built over mCountries, so adding to that list and calling
        // notifyDataSetChanged updates the spinner.
        mSpinnerAdapter = new ArrayAdapter<>(mActivity, R.layout.spinner_layout, mCountries);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        CountryHelper.loadRegions(new VolleyDownloader.DataListener() {
            @Override
            public void onDataReceived(Object resp) {
                Countries countriesResponse = (Countries) resp;
                // A null or empty response leaves the spinner with no countries, so the selection
                // loops in bindSelectorView find nothing to select.
                if (countriesResponse != null && !ListUtils.isEmpty(countriesResponse.data)) {
                    List<Country> countries = countriesResponse.data;

                    List<Country> sortedCountries = CountryHelper.sortCountryList(countries);
                    // Countries are appended to what is already in the list, never replaced.
                    for (Country country : sortedCountries) {
                        mCountries.add(country);
                    }
                    mSpinnerAdapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        switch (mDataSet.get(position).viewType) {
            case ViewType.TRACK:
                bindTrackView(holder, position);
                break;
            case ViewType.COUNTRY_SELECTOR:
                bindSelectorView(holder);
                break;
            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL:
                TransparentView transparentPadding = (TransparentView) holder.getView();
                // Converts 20 dp to pixels for the padding height at the end of the list.
                transparentPadding.setHeight((int) Screen.getPxFromDp(20));
                break;
            default:
                break;
        }
    }

    private void bindSelectorView(ListViewHolder holder) {
        final Spinner countrySpinner = ((Spinner) Find.view(holder.root, R.id.country_selector));
        countrySpinner.setMinimumWidth(Screen.getWidth() / 2);
        countrySpinner.setAdapter(mSpinnerAdapter);

        // If the countries have not arrived yet, or none matches the stored code, the spinner
        // stays at its default position.
        for (int i = 0; i < mCountries.size(); i++) {
            if (mCountries.get(i).countryCode.equals(mSelectedCountryCode)) {

                Log.d(" holder.selector.setSelection(i): " + i);
                countrySpinner.setSelection(i);
                break;
            }
        }

        // Android's Spinner also calls onItemSelected when an adapter is set or setSelection is
        // called, and the touch flag tells those calls apart from user picks.
        When.itemSelectedIn(countrySpinner, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("position: " + position);
                if (mUserSelectInSpinnerStupidWorkaround) {
                    if (mCountryListener != null) {
                        String newCountryCode = mCountries.get(position).countryCode;
                        // Picking the country that is already selected sends nothing, but the flag
                        // is still cleared below.
                        if (!newCountryCode.equals(mSelectedCountryCode)) {
                            Log.userFlow(countrySpinner);
                            Log.d("selectedCountryCode: " + mSelectedCountryCode);
                            mSelectedCountryCode = newCountryCode;
                            mCountryListener.onCountrySelected(mCountries.get(
                                    position));
                        }
                    }
                    mUserSelectInSpinnerStupidWorkaround = false;
                } else {
                    // Not triggered by a touch: put the spinner back on the selected country
                    resetSelectedCountryCodeWorkaround();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            private void resetSelectedCountryCodeWorkaround() {
                for (int i = 0; i < mCountries.size(); i++) {
                    // With no stored code yet, the spinner is left where it is.
                    if (mSelectedCountryCode != null &&
                            mCountries.get(i).countryCode.equals(mSelectedCountryCode)) {

                        Log.d(" holder.selector.setSelection(i): " + i);
                        countrySpinner.setSelection(i);
                        break;
                    }
                }
            }
        });

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUserSelectInSpinnerStupidWorkaround = true;
                // Returning false lets the spinner handle the touch as usual; the listener only
                // sets the flag.
                return false;
            }
        });
    }

    private void bindTrackView(ListViewHolder holder, int position) {
        Track chartTrack = ((Track) mDataSet.get(position).object);
        TrackItemView trackItemView = ((TrackItemView) holder.getView());
        trackItemView.bindChartItem(chartTrack, mChartTracks, mChartInfo.analyticsTitle());
        if (mChartInfo.showRank()) {
            // The adapter position is passed as the index; the first track is at position 1
            // because the selector row takes position 0.
            trackItemView.setTrackIndex(position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ListViewHolder holder) {
        // Removes the row's animation and click listener when it leaves the window, so a reused
        // holder starts without them.
        holder.root.clearAnimation();
        holder.root.setOnClickListener(null);
        super.onViewDetachedFromWindow(holder);
    }
}
