/*
 * An empty FragmentPagerAdapter with no pages: getItem returns null and restore does nothing, so
 * subclasses must override these to show any pages.
 */
package com.sonyericsson.trackid.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base pager adapter for ViewPagerFragment pages.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * @param fm The FragmentManager
     */
    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public ViewPagerFragment getItem(int position) {
        return null;
    }

    public void restore(ViewPagerFragment[] fragments) {
    }

    @Override
    public int getCount() {
        return 0;
    }

}
