package com.sonyericsson.trackid.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * A custom FrameLayout that sets dialog text and abstracts the background view.
 */
public class DialogLayout extends FrameLayout {
    /**
     * When present, this frame decides visibility: setVisibility animates it and getVisibility
     * reports its state.
     */
    private FrameLayout mFrameLayout;
    private DialogView mDialogView;
    private VisibilityListener mVisibilityListener;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;

    public static final int DURATION_MILLIS = 200;

    public DialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.dialog_frame_layout, this);

        // Registered at construction and removed only in onDetachedFromWindow.
        setupNetworkMonitoring();

        mFrameLayout = Find.view(this, R.id.dialog_layout_frame);
        mDialogView = Find.view(this, R.id.dialog_view);

        if (mFrameLayout != null) {
            // Tapping the background goes through setVisibility, so it fades out and notifies the
            // visibility listener.
            mFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("frameLayout.onClick");
                    setVisibility(GONE);
                }
            });
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogLayout);
        int count = a.getIndexCount();

        if (mDialogView != null && attrs != null) {
            String text;
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                // The case values are indices in the DialogLayout styleable.
                switch (attr) {
                    // title text attribute
                    case R.styleable.DialogLayout_dialogTitleText:
                        text = a.getString(attr);
                        mDialogView.setTitle(text);
                        break;

                    // description text attribute
                    case R.styleable.DialogLayout_dialogDescriptionText:
                        text = a.getString(attr);
                        mDialogView.setDescription(text);
                        break;
                }
            }
        }
        a.recycle();
    }

    /**
     * Sets the listener that is notified when the visibility of the dialog changes.
     *
     * @param visibilityListener The listener for visibility changes of the dialog
     */
    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.mVisibilityListener = visibilityListener;
    }

    /**
     * Set visibility of the DialogLayout (either gone or visible).
     *
     * @param visibility The visibility state of the dialog
     */
    @Override
    public void setVisibility(int visibility) {
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeIn.setDuration(DURATION_MILLIS);
        fadeOut.setDuration(DURATION_MILLIS);

        if (mFrameLayout != null) {
            if (visibility == VISIBLE) {
                // When showing, only the frame fades in and this view's own animation is cleared.
                // When hiding, both fade out.
                setAnimation(null);
                mFrameLayout.setAnimation(fadeIn);
            } else {
                setAnimation(fadeOut);
                mFrameLayout.setAnimation(fadeOut);
            }

            // Without a frame, only the base visibility changes and no animation runs.
            mFrameLayout.setVisibility(visibility);
        }

        super.setVisibility(visibility);

        // Fires on every call, even when visibility did not change. Any state other than VISIBLE,
        // including INVISIBLE, reports false.
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    @Override
    public int getVisibility() {
        return mFrameLayout != null ? mFrameLayout.getVisibility() : super.getVisibility();
    }

    /**
     * Shows the view with an up arrow at the given top margin, or with a down arrow
     * at the given bottom distance when the top margin is not positive.
     *
     * @param header         the string_id to use as a title, or NO_TITLE
     * @param text           the string_id to use as description
     * @param arrowPosition  the bottom margin used with the down arrow
     * @param dialogPosition the top margin of the dialog
     */
    public void showDialog(int header, int text, int arrowPosition, int dialogPosition) {
        final Resources resources = getContext().getResources();

        if (header != DialogView.NO_TITLE) {
            mDialogView.setTitle(resources.getString(header));
        } else {
            mDialogView.setTitle(null);
        }

        // A positive top margin picks the up arrow and ignores arrowPosition. Zero or negative
        // picks the down arrow.
        if (dialogPosition > 0) {
            mDialogView.showUpArrow();
        } else {
            mDialogView.showDownArrow(arrowPosition);
        }
        mDialogView.setDescription(resources.getString(text));
        // Requires a FrameLayout parent; the params are cast to FrameLayout.LayoutParams. The top
        // margin is set from dialogPosition with either arrow.
        LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, dialogPosition, 0, 0);
        setLayoutParams(params);
        ViewUtils.setVisible(this);

    }

    private void setupNetworkMonitoring() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                Log.d("Network Connected");
                // Only a dialog shown with the up arrow counts as pending, so only that one is
                // hidden when the network reconnects.
                if (mDialogView.isPendingDialog()) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetworkDisconnected() {
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mNetworkChangeListener != null) {
            NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
        }
        // Dropped on detach, so the listener must be set again if the view is reattached.
        mVisibilityListener = null;
        super.onDetachedFromWindow();
    }

    /**
     * The interface for the DialogLayout visibility changes callback
     */
    public interface VisibilityListener {
        /**
         * Call on visibility changes
         *
         * @param visibility the visibility of the dialog, true if visible, false if hidden
         */
        void onVisibilityChanged(boolean visibility);
    }
}
