/*
 * Shows the Discover screen as a ViewPager page: a RecyclerView backed by DiscoverAdapter, plus a
 * no-connection message that follows network state. Creating the fragment through newInstance also
 * makes DiscoverCache start loading its country and chart data. onCreateView wires up the list and
 * registers a network listener. onDestroyView detaches the adapter and removes that listener, so
 * the listener lives only as long as its view.
 */
package com.sonyericsson.trackid.activity.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.fragment.ViewPagerFragment;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Fragment for the Discover screen.
 */
public class DiscoverFragment extends ViewPagerFragment {

    private RecyclerView mDiscoverList;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;

    public static DiscoverFragment newInstance() {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        discoverFragment.setGoogleAnalyticsScreenName("Discover");
        // Starts prefetching when the fragment is constructed, so cached data may already be ready
        // by the time the view is created.
        DiscoverCache.prepare();
        return discoverFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.discover_fragment, container, false);
        setupListView(view);
        setupNoNetwork(view);
        return view;
    }

    private void setupNoNetwork(View view) {
        final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        final TextView noConnection = Find.view(view, R.id.empty_view);
        // Sets the initial visibility from the current state here; the listener below handles
        // changes after this point.
        if (networkMonitor.isOnline()) {
            noConnection.setVisibility(View.GONE);
        } else {
            noConnection.setVisibility(View.VISIBLE);
        }

        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                noConnection.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkDisconnected() {
                noConnection.setVisibility(View.VISIBLE);
            }
        };

        networkMonitor.addNetworkChangeListener(mNetworkChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null detaches DiscoverAdapter, which runs its onDetachedFromRecyclerView and so
        // removes any pending country-features listener.
        mDiscoverList.setAdapter(null);

        if (mNetworkChangeListener != null) {
            NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
        }
    }

    private void setupListView(View view) {
        DiscoverAdapter adapter = new DiscoverAdapter(getActivity());
        mDiscoverList = Find.view(view, R.id.discover_list);
        mDiscoverList.setAdapter(adapter);
    }
}
