/*
 * Loading indicator whose visibility follows network state: visible while online and gone while
 * offline. The state is checked once at construction and again on each connect or disconnect while
 * the view is attached. A global-layout listener sets the width to MATCH_PARENT and the height to
 * WRAP_CONTENT or MATCH_PARENT according to itemSize. The network listener is added on attach and
 * removed on detach.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * A view displaying loading information
 */
public class LoadingView extends FrameLayout {

    /**
     * Created on the first attach and then kept, so the instance removed on detach is the same one
     * added again on a later attach.
     */
    private NetworkMonitor.NetworkChangeListener mNetworklistener;

    /**
     * Creates an instance of this View
     * @param context the context
     * @param itemSize true to wrap the height to the content, false to match the parent height
     */
    public LoadingView(Context context, final boolean itemSize) {
        super(context);
        inflate(context, R.layout.loading_view, this);
        // Layout params exist only once the view has a parent, so they are set at layout time
        // rather than here; null params are skipped.
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = LoadingView.this.getLayoutParams();
                if (layoutParams != null) {
                    if (itemSize) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    requestLayout();
                }
            }
        });
        // The initial visibility is set from the current network state before any listener is
        // registered.
        updateVisibilityWithRegardsToNetwork();
    }

    private void updateVisibilityWithRegardsToNetwork() {
        if (NetworkMonitor.getInstance().isOnline()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        startListenForNetworkChanges();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the listener is removed, network changes no longer update this detached view.
        stopListenForNetworkChanges();
    }

    private void startListenForNetworkChanges() {
        if (mNetworklistener == null) {
            mNetworklistener = new NetworkMonitor.NetworkChangeListener() {
                @Override
                public void onNetworkConnected() {
                    updateVisibilityWithRegardsToNetwork();
                }

                @Override
                public void onNetworkDisconnected() {
                    updateVisibilityWithRegardsToNetwork();
                }
            };
        }
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworklistener);
    }

    private void stopListenForNetworkChanges() {
        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworklistener);
    }

}
