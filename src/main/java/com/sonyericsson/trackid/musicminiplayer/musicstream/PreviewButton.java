/*
 * Draws a square, circular play/pause button that follows the shared MusicStreamPlayer singleton.
 * A caller sets the play and pause drawables and binds either a Track with its playlist or a
 * HistoryItem. On attach, one listener is registered, and every player callback runs
 * onStatusChanged. That method swaps the icon, shows or hides the sibling preview progress bar,
 * and invalidates. onDraw then paints a white arc over the circle that grows with the playback
 * position, but only while this button's item is the one playing.
 */
package com.sonyericsson.trackid.musicminiplayer.musicstream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import java.util.List;

public class PreviewButton extends RelativeLayout {

    private static final int PROGRESS_BAR_COLOR = 0xFFFFFFFF;
    private RectF mRectF;
    private Paint mProgressBarPaint;
    /**
     * Arc stroke width in pixels. onMeasure also insets the oval by half of it on each side, so
     * the stroke stays inside the view. A value of zero turns the arc off.
     */
    private float mStrokeWidth = 3f;
    private Paint mBackgroundPaint;
    private Track mTrack;
    private HistoryItem mHistoryItem;
    private MusicStreamPlayer.Listener mListener;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private Drawable mCurrentBackground;
    private List<Track> mPlayListTracks;
    private String mPlayListName;
    private ProgressBar mPreviewProgressBar;
    /**
     * When true, isCurrentTrack also accepts a match on the preview href, even if both data-source
     * checks fail.
     */
    private boolean mTrackDetailsPreviewButton;

    public PreviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRectF = new RectF();
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(0x00000000);

        mProgressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressBarPaint.setStyle(Paint.Style.STROKE);
        mProgressBarPaint.setColor(PROGRESS_BAR_COLOR);
    }

    /**
     * Requires getLayoutParams() to be non-null and the play drawable to be set. The view becomes
     * a square whose side is the play drawable's intrinsic height, so a 96 px tall icon gives a 96
     * by 96 button.
     */
    public void setDrawables(Drawable playDrawable, Drawable pauseDrawable) {
        mPlayDrawable = playDrawable;
        mPauseDrawable = pauseDrawable;
        int buttonSize = playDrawable.getIntrinsicHeight();
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = buttonSize;
        lp.width = buttonSize;
        this.setLayoutParams(lp);
    }

    /**
     * Call this after bindView, because binding resets the width to zero. The oval inset only
     * picks up the new width on the next measure pass.
     */
    public void setProgressBarThick() {
        this.mStrokeWidth = Screen.getPxFromDp(2f);
    }

    public void setProgressBarThin() {
        this.mStrokeWidth = Screen.getPxFromDp(1f);
    }

    /**
     * Resets to the play icon and a zero stroke width, so no progress arc is drawn until
     * setProgressBarThick or setProgressBarThin is called again.
     */
    public void bindView(Track track, List<Track> playListTracks, String playListName) {
        setButtonIcon(mPlayDrawable);
        mStrokeWidth = 0f;

        mTrack = track;
        mPlayListTracks = playListTracks;
        mPlayListName = playListName;
    }

    public void bindView(HistoryItem historyItem) {
        setButtonIcon(mPlayDrawable);
        mStrokeWidth = 0f;

        mHistoryItem = historyItem;
    }

    private void setButtonIcon(Drawable drawable) {
        mCurrentBackground = drawable;
        ViewUtils.setViewBackground(this, mCurrentBackground);
    }

    /**
     * The progress bar is looked up by id in the parent, so this view must have a ViewGroup
     * parent.
     */
    public void reset() {
        setButtonIcon(null);
        ProgressBar progressBar = Find.view((ViewGroup)getParent(), R.id.preview_progress_bar);
        ViewUtils.setGone(progressBar);
    }

    public void setTrackDetailsButton() {
        mTrackDetailsPreviewButton = true;
    }

    /**
     * Forces a square of the smaller dimension. A 100 by 80 result gives 80, and with a 4 px
     * stroke the oval spans 2 to 78 on both axes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);

        // Adjust the position and offset according to the measured size.
        mRectF.set(0 + mStrokeWidth / 2,
                0 + mStrokeWidth / 2,
                size - mStrokeWidth / 2,
                size - mStrokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(mRectF, mBackgroundPaint);

        // No arc is drawn at position 0, at -1, or at the full duration.
        if (isCurrentTrack() && !isAtStartOrEndOfClip()) {
            drawTrackPlayProgress(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is created only once and then reused. The instance removed in
        // onDetachedFromWindow is therefore the same one added here, and reattaching registers it
        // again.
        createMusicStreamPlayerListener();
        setMusicStreamPlayerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        musicStreamPlayer.removeListener(mListener);
    }

    private void drawTrackPlayProgress(Canvas canvas) {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        int duration = musicStreamPlayer.getDuration();
        int progress = musicStreamPlayer.getCurrentPosition();
        // The duration check avoids dividing by zero, and a zero stroke skips the arc.
        if (duration != 0 && mStrokeWidth != 0) {
            // The angle is computed in integer arithmetic and then widened, so it is truncated to
            // whole degrees. For a 30000 ms clip, 15000 ms gives 180 and 1000 ms gives 12. The arc
            // starts at -90, the top of the circle.
            float sweepAngle = progress * 360 / duration;
            mProgressBarPaint.setStrokeWidth(mStrokeWidth);
            canvas.drawArc(mRectF, -90, sweepAngle, false, mProgressBarPaint);
        }
    }

    private boolean isAtStartOrEndOfClip() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        int duration = musicStreamPlayer.getDuration();
        int progress = musicStreamPlayer.getCurrentPosition();
        return progress == 0 || progress == -1 || progress == duration;
    }

    private void createMusicStreamPlayerListener() {
        if (mListener == null) {
            // Every callback ignores its arguments and re-reads the player state.
            mListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String url) {
                    PreviewButton.this.onStatusChanged();
                }

                @Override
                public void onError(String url) {
                    PreviewButton.this.onStatusChanged();
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList previewListItem) {
                    PreviewButton.this.onStatusChanged();
                }

                @Override
                public void onPlayerStopped() {
                    PreviewButton.this.onStatusChanged();
                }
            };
        }
    }

    private void setMusicStreamPlayerListener() {
        if (mListener != null) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            musicStreamPlayer.addListener(mListener);
        }
    }

    private void onStatusChanged() {
        // Looked up once, on the first callback, and cached for later ones.
        if (mPreviewProgressBar == null) {
            mPreviewProgressBar = Find.view((ViewGroup)getParent(), R.id.preview_progress_bar);
        }
        if (isCurrentTrack()) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            if (musicStreamPlayer.isBuffering()) {
                // While buffering, mCurrentBackground is cleared. A later non-current update then
                // sees that it differs from the play drawable and restores the play icon.
                setBackgroundResource(R.drawable.transparent_pixel);
                mCurrentBackground = null;
                ViewUtils.setVisible(mPreviewProgressBar);

            } else {
                if (musicStreamPlayer.isPlaying()) {
                    setButtonIcon(mPauseDrawable);
                } else {
                    setButtonIcon(mPlayDrawable);
                }
                ViewUtils.setGone(mPreviewProgressBar);
            }
            invalidate();
        } else {
            if (mCurrentBackground != mPlayDrawable) {
                Log.d("currentBackground != playDrawable");
                setButtonIcon(mPlayDrawable);
                ViewUtils.setGone(mPreviewProgressBar);
            }
            invalidate();
        }
    }

    /**
     * Checks in this order: the history item, then the track with its playlist and name, then, for
     * details buttons only, the href. TextUtils.equals treats two null hrefs as equal.
     */
    private boolean isCurrentTrack() {
        boolean result = false;
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        if (musicStreamPlayer.isCurrentDataSource(mHistoryItem) || musicStreamPlayer
                .isCurrentDataSource(mTrack, mPlayListTracks, mPlayListName)) {
            result = true;
        }
        if (!result && mTrackDetailsPreviewButton) {
            String previewHref = getThisPreviewHref();
            String playingHref = musicStreamPlayer.getCurrentHref();
            if (TextUtils.equals(previewHref, playingHref)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the bound Track's Spotify preview href first and falls back to the history item's.
     * Returns null when neither is bound.
     */
    private String getThisPreviewHref() {
        String res = null;
        if (mTrack != null) {
            res = mTrack.getSpotifyPreviewHref();
        } else if (mHistoryItem != null) {
            res = mHistoryItem.getPreviewHref();
        }
        return res;
    }

}
