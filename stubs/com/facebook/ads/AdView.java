// Stand-in for Facebook Audience Network (not available here): a banner view; no network, it "loads" one placeholder banner naming its placement id, reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
        float density = context.getResources().getDisplayMetrics().density;
        int height = Math.round(adSize.getHeight() * density);
        int width = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(adSize.getWidth() * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    setText("Ad: " + mPlacementId);
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(AdView.this);
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        setText("");
    }
}
