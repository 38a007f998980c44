/*
 * Inflates the preview button layout into itself, gives the PreviewButton white 30dp play and
 * pause drawables and a thin progress bar, and makes the progress bar a square of
 * preview_button_size.
 */
package com.sonyericsson.trackid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Help class to set up the preview button.
 */
public class PreviewLayout extends LinearLayout {

    /**
     * Create PreviewLayout.
     *
     * @param context The context
     * @param attrs Layout xml attributes
     */
    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The children are inflated with the application context from AppContext rather than the
        // context passed to the constructor.
        Context c = AppContext.get();
        inflate(c, R.layout.preview_button, this);

        PreviewButton buttonPlayer = (PreviewButton) Find.view(this, R.id.preview_button);
        buttonPlayer.setDrawables(Res.drawable(R.drawable.play_white_30dp),
                Res.drawable(R.drawable.pause_white_30dp));
        buttonPlayer.setProgressBarThin();

        ProgressBar progressBar = (ProgressBar) Find.view(this, R.id.preview_progress_bar);
        setSize(progressBar);
    }

    /**
     * The progress bar's existing layout params are reused, with width and height both set to the
     * same dimension; it already has params because it was inflated into this parent.
     */
    private void setSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) Res.dimen(R.dimen.preview_button_size);
        params.width = (int) Res.dimen(R.dimen.preview_button_size);
        view.setLayoutParams(params);
    }

}
