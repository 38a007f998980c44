/*
 * A banner that shows how many searches are waiting to be identified and a button that starts
 * identifying them. Its layout is inflated lazily on the first show(), and only then are the
 * pending-count and network listeners registered; onDetachedFromWindow removes them. Pending-count
 * changes refresh the label and the launcher icon badge, and network changes toggle the button
 * between visible (label left-aligned) and invisible (label centred). Clicks on the button are
 * passed to the Listener set by the owner.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.badge.LauncherIconBadge;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * A view that keeps track of how many pending to identify items there are.
 */
public class PendingItemsToIdentifyView extends LinearLayout {

    /**
     * Registered only in init, so it stays null until the first show().
     */
    private PendingSearch.Listener mPendingItemsListener;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;
    /**
     * May be null; the button's click handler checks before calling it.
     */
    private Listener mListener;

    /**
     * Listener to get update when this view is updated
     */
    public interface Listener {
        /**
         * Called when the Start PendingSearch button is clicked.
         */
        void onStartPendingSearchButtonClicked();
    }

    public PendingItemsToIdentifyView(final Context context) {
        super(context);
    }

    public PendingItemsToIdentifyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingItemsToIdentifyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Listener to get callbacks when the user interacts with this view.
     *
     * @param listener Listener to notify.
     */
    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Show this view. Its layout is inflated into it when first displayed.
     */
    public void show() {
        // Inflates before becoming visible, so the child views exist when shown.
        init();
        setVisibility(View.VISIBLE);
    }

    /**
     * Hide this view.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    private void init() {
        // Inflating adds children, so the first show() sees a child count of 0 and inflates, and
        // later calls skip setup and do not register listeners twice.
        if (!isInitialized()) {
            // Passing this as the root attaches the inflated views as children of this layout.
            LayoutInflater.from(getContext()).inflate(R.layout.pending_items_to_identify, this);
            setupIdentifyButton();
            hideIfNoPendingItems();
            setupNetworkMonitoring();
            // Sets the current network state now; the listener registered just before handles
            // later changes.
            setNetworkStatusVisibility();
            listenForPendingCountChanges();
            setPendingCountLabel();
            removePendingViewClickThrough();
            showPendingCountAsBadgeOnIcon();
        }
    }

    private void removePendingViewClickThrough() {
        LinearLayout pendingItemsRoot = (LinearLayout)findViewById(R.id.pending_items_to_identify_root);
        // An empty listener makes the root clickable, so taps on the banner are consumed and do
        // not reach the views beneath it.
        pendingItemsRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }

    private void listenForPendingCountChanges() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        mPendingItemsListener = new PendingSearch.Listener() {
            @Override
            public void onPendingItemCreated() {
                // A new pending item is handled like any other change to the count.
                onPendingItemsChanged();
            }

            @Override
            public void onPendingItemsChanged() {
                setPendingCountLabel();
                showPendingCountAsBadgeOnIcon();
            }
        };
        waitingSearch.addListener(mPendingItemsListener);
    }

    private void setPendingCountLabel() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        TextView textView = Find.view(this, R.id.pending_number_of_songs_text_view);
        // The count is formatted into the string resource.
        String pendingCountText = getContext().getString(R.string.identify_all_pending_items_title,
                waitingSearch.getCount());

        textView.setText(pendingCountText);
        // The listener is set again on each label refresh.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Only show toast when we're offline, otherwise show button.
                Button startPendingButton = (Button)findViewById(R.id.identify_all_pending_items_button);
                // The button is INVISIBLE while offline, which counts as not VISIBLE here.
                if (startPendingButton.getVisibility() != View.VISIBLE) {
                    ViewUtils.showToast(getContext(), getResources().getString(
                            R.string.identify_all_pending_items_tooltip_text));
                }
            }
        });
    }

    private void showPendingCountAsBadgeOnIcon() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        // A new badge object is made each time and given the current count.
        LauncherIconBadge launcherIconBadge = new LauncherIconBadge(getContext());
        launcherIconBadge.update(waitingSearch.getCount());
    }

    private void hideIfNoPendingItems() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        if (waitingSearch.getCount() == 0) {
            hide();
        }
    }

    private boolean isInitialized() {
        return getChildCount() > 0;
    }

    private void setNetworkStatusVisibility() {
        if (NetworkMonitor.getInstance().isOnline()) {
            setNetworkConnectedVisibility();
        }
        else {
            setNetworkDisconnectedVisibility();
        }
    }

    private void setNetworkConnectedVisibility() {
        Button button = (Button)findViewById(R.id.identify_all_pending_items_button);
        button.setVisibility(View.VISIBLE);
        TextView pendingNumberOfSongs = Find.view(this, R.id.pending_number_of_songs_text_view);
        pendingNumberOfSongs.setGravity(Gravity.START);
    }

    private void setNetworkDisconnectedVisibility() {
        Button button = (Button)findViewById(R.id.identify_all_pending_items_button);
        // INVISIBLE keeps the button's space in the layout, while the label is centred.
        button.setVisibility(View.INVISIBLE);
        TextView pendingNumberOfSongs = Find.view(this, R.id.pending_number_of_songs_text_view);
        pendingNumberOfSongs.setGravity(Gravity.CENTER);    }

    private void setupNetworkMonitoring() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                setNetworkConnectedVisibility();
            }

            @Override
            public void onNetworkDisconnected() {
                setNetworkDisconnectedVisibility();
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }

    private void setupIdentifyButton() {
        findViewById(R.id.identify_all_pending_items_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    mListener.onStartPendingSearchButtonClicked();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both listeners are removed on detach; the network listener is null until init has run.
        PendingSearchHolder.getInstance().removeListener(mPendingItemsListener);
        if (mNetworkChangeListener != null) {
            NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
        }
        super.onDetachedFromWindow();
    }
}
