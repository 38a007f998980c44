// Stand-in for the Wear support library's WatchViewStub (not available here): inflates the layout for a round or a rectangular screen (app:roundLayout / app:rectLayout) into itself once attached, then tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context) {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRectLayout = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "rectLayout", 0);
        mRoundLayout = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "roundLayout", 0);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        if (mInflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflate();
    }

    private void inflate() {
        if (mInflated) {
            return;
        }
        // Here the shape comes from the configuration once the view is attached, while the Wear
        // library decides it from the window insets applied to the view.
        boolean round = getResources().getConfiguration().isScreenRound();
        int layout = round && mRoundLayout != 0 ? mRoundLayout : mRectLayout;
        if (layout == 0) {
            layout = mRoundLayout;
        }
        if (layout == 0) {
            throw new IllegalStateException("WatchViewStub needs app:rectLayout or app:roundLayout");
        }
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        mInflated = true;
        if (mListener != null) {
            mListener.onLayoutInflated(this);
        }
    }
}
