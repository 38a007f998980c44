// Stand-in for Facebook Audience Network (not available here): a banner view; no network, "loads" one placeholder banner naming its placement id, reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        int height = (int) (adSize.getHeight() * density);
        setLayoutParams(new ViewGroup.LayoutParams(
                adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) (adSize.getWidth() * density), height));
        setMinimumHeight(height);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * No request is sent in this stub. The banner is a gray text naming the placement id, and
     * onError is never called, unlike Audience Network, which fetches a real ad.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad: " + mPlacementId);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                text.setGravity(Gravity.CENTER);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdClicked(AdView.this);
                        }
                    }
                });
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
