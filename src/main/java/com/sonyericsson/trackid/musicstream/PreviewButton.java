/*
 * Shows a circular play/pause button for one preview href, drawing the play position as an arc
 * around it and showing a sibling progress spinner while the shared MusicStreamPlayer buffers. On
 * attach it registers a player listener and an app lifecycle listener; player callbacks for its
 * own href refresh the background icon, and activity pause and resume pause the player and
 * re-register. Icons appear once setDrawables has supplied them and activate has set an href;
 * clear hides the button again. Successful starts and errors are reported to analytics with the
 * provider name.
 */
package com.sonyericsson.trackid.musicstream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * The PreviewButton is a button with two states, play and pause. Also draws the play progress.
 * This button should be used with MusicStreamPlayer
 */
public class PreviewButton extends RelativeLayout {
    private static final int PROGRESS_BAR_COLOR = Color.WHITE;
    private Paint backgroundPaint;
    private Paint progressBarPaint;
    /**
     * Used both as the arc's stroke width and, halved, as the inset of the drawing rectangle in
     * onMeasure.
     */
    private float strokeWidth = 3.0f;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private RectF rectF;
    private String musicProvider;
    private String musicPreviewHref;
    private MusicStreamPlayer.Listener listener;
    /**
     * Last href recorded as a successful start, so status callbacks that repeat while playing
     * record one analytics event per preview.
     */
    private String mostRecentStartedHref;
    private AppLifecycleListener appLifecycleListener;

    /**
     * Constructor containing init
     *
     * @param context
     * @param attrs
     */
    public PreviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        rectF = new RectF();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.TRANSPARENT);
        progressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressBarPaint.setStyle(Paint.Style.STROKE);
        progressBarPaint.setStrokeWidth(strokeWidth);
        progressBarPaint.setColor(PROGRESS_BAR_COLOR);
    }

    /**
     * Sets the play and pause icons.
     *
     * @param playDrawable  Drawable for play state.
     * @param pauseDrawable Drawable for paused state.
     */
    public void setDrawables(Drawable playDrawable, Drawable pauseDrawable) {
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
    }

    /**
     * Activates the button for a certain preview.
     *
     * @param musicPreviewHref Preview file url.
     */
    public void activate(String musicPreviewHref, String musicProvider) {
        // Only the href and provider are stored here; the player listener is registered on attach,
        // not on activation.
        this.musicPreviewHref = musicPreviewHref;
        this.musicProvider = musicProvider;
        setBackgroundDrawable(playDrawable);
    }

    /**
     * Clears the background and hides the preview progress bar.
     */
    public void clear() {
        setBackgroundDrawable(null);
        // The spinner is looked up by id in the parent layout, not inside this view.
        ProgressBar progressBar = (ProgressBar) Find.view((ViewGroup) getParent(),
                R.id.preview_progress_bar);
        ViewUtils.setGone(progressBar);
    }

    /**
     * Re-registers the player listener and refreshes the button state.
     */
    public void onResume() {
        setMusicStreamPlayerListener();
        onStatusChanged();
    }

    /**
     * Pauses the player and removes the player listener.
     */
    public void onPause() {
        // Passing null never matches the current data source, so MusicStreamPlayer takes its reset
        // branch and releases the media player instead of pausing it; removing the listener then
        // resets again only if no listener remains.
        MusicStreamPlayer.getInstance().pause(null);
        MusicStreamPlayer.getInstance().removeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view is forced square using the smaller side, and the rectangle is inset by half the
        // stroke so the arc stays inside the bounds: for size 100 and stroke 3 it spans 1.5 to
        // 98.5.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, size - strokeWidth / 2,
                size - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background paint is transparent, so this oval draws nothing visible; the icon comes
        // from the view background.
        canvas.drawOval(rectF, backgroundPaint);
        // The arc is skipped when the position is 0, unavailable (-1), or equal to the duration,
        // which hides it before playback and at the clip's end.
        if (!isAtStartOrEndOfClip()) {
            drawTrackPlayProgress(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both listeners are registered on each attach; addListener ignores a listener already
        // added and otherwise sends a status callback for the current source.
        setupActivityPauseListener();
        createMusicStreamPlayerListener();
        setMusicStreamPlayerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        // Removing the listener lets the player reset itself once no button is listening.
        player.removeListener(listener);
        AppLifecycleWatcher.getInstance().unregisterListener(appLifecycleListener);
    }

    private void drawTrackPlayProgress(Canvas canvas) {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        int duration = player.getDuration(musicPreviewHref);
        int progress = player.getCurrentPosition(musicPreviewHref);
        // Both values are -1 when this href is not loaded, but onDraw has already skipped that
        // case; the zero check only prevents division by zero.
        if (duration != 0) {
            // The product is divided as integers before conversion to float: 15000 ms of 30000
            // gives 180 degrees, starting from -90, the top of the circle, and sweeping clockwise.
            float sweepAngle = progress * 360 / duration;
            final int startingAngle = -90;
            canvas.drawArc(rectF, startingAngle, sweepAngle, false, progressBarPaint);
        }
    }

    private boolean isAtStartOrEndOfClip() {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        int duration = player.getDuration(musicPreviewHref);
        int progress = player.getCurrentPosition(musicPreviewHref);
        return progress == 0 || progress == -1 || progress == duration;
    }

    private void createMusicStreamPlayerListener() {
        if (listener == null) {
            listener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String href) {
                    // The player sends every source change to all listeners, so each button reacts
                    // only to its own href.
                    if (href.equals(musicPreviewHref)) {
                        PreviewButton.this.onStatusChanged();
                    }
                }

                @Override
                public void onError(String href) {
                    if (href.equals(musicPreviewHref)) {
                        PreviewButton.this.onStatusChanged();
                        // Only the button of the failed preview shows the message and records a
                        // failed event.
                        Context context = getContext();
                        String errorMessageText = context.getString(R.string.play_preview_error_message);
                        Toast.makeText(context, errorMessageText, Toast.LENGTH_SHORT).show();
                        trackAnalyticsError();
                    }
                }
            };
        }
    }

    private void setMusicStreamPlayerListener() {
        if (listener != null) {
            MusicStreamPlayer.getInstance().addListener(listener);
        }
    }

    private void onStatusChanged() {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        ProgressBar previewProgressBar = (ProgressBar) Find.view((ViewGroup) getParent(),
                R.id.preview_progress_bar);
        // Buffering takes precedence over the play state: setupMediaPlayer sets buffering to 0, so
        // from a new play until the buffer reaches 100 percent the icon is replaced by a
        // transparent pixel and the spinner shows.
        if (player.isBuffering(musicPreviewHref)) {
            setBackgroundResource(R.drawable.transparent_pixel);
            ViewUtils.setVisible(previewProgressBar);
        } else {
            // isPlaying(href) is true while this href is the player's source and is either
            // preparing or playing.
            if (player.isPlaying(musicPreviewHref)) {
                setBackgroundDrawable(pauseDrawable);
                trackAnalyticsSuccess(musicPreviewHref);
            } else {
                setBackgroundDrawable(playDrawable);
            }
            ViewUtils.setGone(previewProgressBar);
        }
        // Invalidating redraws the progress arc with the player's new position.
        invalidate();
    }

    private void setupActivityPauseListener() {
        // The lifecycle listener is created once per button and registered on each attach, since
        // a detach unregisters it.
        if (appLifecycleListener == null) {
            appLifecycleListener = new AppLifecycleListener() {

                @Override
                public void onActivityResumed(Activity activity) {
                    PreviewButton.this.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    PreviewButton.this.onPause();
                }
            };
        }
        AppLifecycleWatcher appLifecycleWatcher = AppLifecycleWatcher.getInstance();
        appLifecycleWatcher.registerListener(appLifecycleListener);
    }

    private void trackAnalyticsSuccess(String href) {
        // Records one success per href: repeated status callbacks, which the player also sends
        // every 500 ms while playing, do not record again until a different href has started.
        if (mostRecentStartedHref == null || !mostRecentStartedHref.equals(href)) {
            GoogleAnalyticsTracker.getInstance().trackRateEvent("TRACK ACTIONS",
                    "PRE LISTEN",
                    musicProvider,
                    true,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
            mostRecentStartedHref = href;
        }
    }

    private void trackAnalyticsError() {
        GoogleAnalyticsTracker.getInstance().trackRateEvent("TRACK ACTIONS",
                "PRE LISTEN",
                musicProvider,
                false,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
