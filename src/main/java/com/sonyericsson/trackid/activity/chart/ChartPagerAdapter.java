package com.sonyericsson.trackid.activity.chart;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sonyericsson.trackid.model.Country;

import java.util.ArrayList;

/**
 * Chart paging adapter. Class that manage the content in the charts.
 *  That is each ChartFragment. One Chart is represented by one ChartFragment.
 */
public class ChartPagerAdapter extends FragmentPagerAdapter {


    private final String countryCode;

    private ChartFragment fragment;
    private ArrayList<ChartFragment> fragmentList = new ArrayList<ChartFragment>();

    /**
     * Constructor
     *
     * @param fm
     * @param countryCode
     */
    public ChartPagerAdapter(FragmentManager fm, String countryCode) {
        super(fm);
        this.countryCode = countryCode;
    }


    /**
     * One page per entry in ChartConfiguration; position indexes that same configuration in
     * getPageTitle and newInstance.
     */
    @Override
    public int getCount() {
        // Retrieves the different types of charts.
        return ChartConfiguration.size();
    }


    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet.
     */
    @Override
    public Fragment getItem(int position) {
        // Creates the new fragment
        fragment = ChartFragment.newInstance(countryCode, position);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ChartInfo chartInfo = ChartConfiguration.get(position);

        return chartInfo.title();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns an existing or newly created fragment; the cast relies on getItem
        // always producing a ChartFragment.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragment = (ChartFragment) fragment;
        // Every instantiation is recorded so that reloadChartList reaches each page the pager has
        // instantiated.
        fragmentList.add(this.fragment);
        return fragment;
    }

    /**
     * Resets the chartListView in all the charts (Will reload all the charts).
     * @param country
     */
    public void reloadChartList(Country country) {
        for (ChartFragment fragment : fragmentList) {
            fragment.reload(country);
        }
    }
}
