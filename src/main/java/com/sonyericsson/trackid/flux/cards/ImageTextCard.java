/*
 * Makes the text area as tall as the image and limits the label to the number of lines that fit
 * below the title and description. After the parent binds or updates, the card waits for a width,
 * sets the container height, and then sizes the label once the resized container has been laid
 * out. reset restores wrap_content and unlimited lines when the image is gone or on unbind.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.LayoutChangeListenerAdapter;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONObject;

/**
 * Card that has an image as bg and text.
 */
public class ImageTextCard extends GenericCard {
    private View mTextContainer;
    private View mImage;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mLabel;

    public ImageTextCard(Context context) {
        super(context);
    }

    @Override
    @CallSuper
    public void inflateView(ViewGroup parent, int viewType) {
        super.inflateView(parent, viewType);
        mTextContainer = Find.view(this, R.id.text_container);
        mImage = Find.view(this, R.id.image);
        mTitle = Find.view(this, R.id.title);
        mDescription = Find.view(this, R.id.description);
        mLabel = Find.view(this, R.id.label);
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        super.bind(context, config, data);
        setTextContainerHeight();
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        super.update(context, config, data);
        setTextContainerHeight();
    }

    private void setTextContainerHeight() {
        // A zero width means the card is not laid out yet, so the image height would read 0; the
        // check runs again from a global layout listener.
        if (getWidth() == 0) {
            ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setTextContainerHeight();
                }
            });
        } else {
            Log.d((mImage.getVisibility() == VISIBLE) + " " + mTextContainer.getHeight());
            // A GONE image has no height to match. An INVISIBLE image is still matched.
            if (mImage.getVisibility() == GONE) {
                reset();
            } else {
                mTextContainer.getLayoutParams().height = mImage.getHeight();
                // The listener is added before requestLayout so that it sees the resized
                // container. It removes itself on the first real bounds change, so the line count
                // is set once per call.
                mTextContainer.addOnLayoutChangeListener(new LayoutChangeListenerAdapter() {
                    @Override
                    public void onChange() {
                        mTextContainer.removeOnLayoutChangeListener(this);
                        float textPx = Screen.getPxFromSp(15.0f);
                        float availableHeight = mTextContainer.getHeight()
                                - mTitle.getHeight()
                                - mDescription.getHeight();
                        float parentMargin = 2 * Res.dimen(R.dimen.card_vertical_edge_spacing);
                        // With a container of 600, a title of 100, a description of 150, margins
                        // of 32, 4dp = 8 and 15sp = 30 (all in px), the result is (350 - 32 - 8) /
                        // 30 = 10.33, which truncates to 10 lines.
                        int rowsAvailable = (int) ((availableHeight - parentMargin - Screen.getPxFromDp(4)) / textPx);
                        mLabel.setMaxLines(rowsAvailable);
                        mLabel.setText(mLabel.getText()); // Assure layout is adjusted
                    }
                });
                mTextContainer.requestLayout();
            }
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        reset();
    }

    /**
     * Undoes both changes, so a recycled card does not keep a height or line limit from a previous
     * image.
     */
    private void reset() {
        mLabel.setMaxLines(Integer.MAX_VALUE);
        mTextContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextContainer.requestLayout();
    }
}
