/*
 * A bottom padding row that stays clear of the mini music player. On attach it finds the player in
 * the window's view tree and registers a listener once. While the player is visible, mHeight is
 * the base height plus the player's height. The listener animates between the two heights as the
 * player appears and disappears, and is removed on detach.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * A transparent view whose height grows by the height of the mini music player
 * while the player is shown.
 */
public class TransparentBottomFillView extends TransparentView{

    private MusicMiniPlayerView mMusicMiniPlayerView;
    /**
     * This is the base height from the last setHeight call, without the player's extra. expand
     * calls setHeight on every frame, so expand updates it too.
     */
    private int mOriginalHeight;
    private MusicMiniPlayerView.Listener mMiniPlayerListener;

    public TransparentBottomFillView(Context context) {
        super(context);
    }

    @Override
    public void setHeight(int height) {
        mOriginalHeight = height;
        super.setHeight(height);
    }

    @Override
    public void onAttachedToWindow() {
        // This runs before super, so TransparentView.onAttachedToWindow copies the adjusted
        // mHeight into the layout params. In the other order, the row would attach at a stale
        // height.
        startListenToMusicPlayer();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopListenToMusicPlayer();
    }

    private void startListenToMusicPlayer() {
        mMusicMiniPlayerView = Find.view(getRootView(), R.id.mini_music_player);
        if (mMusicMiniPlayerView != null && mMiniPlayerListener == null) {
            mMiniPlayerListener = new MusicMiniPlayerView.Listener() {
                @Override
                public void onShown() {
                    // mHeight is written directly rather than through setHeight, so the base
                    // height is not overwritten. For example, a base of 100 px and a 56 px player
                    // give 156 px.
                    mHeight = mOriginalHeight + mMusicMiniPlayerView.getHeight();
                    ViewUtils.animateHeight(TransparentBottomFillView.this,
                            mHeight,
                            500);
                }

                @Override
                public void onHidden() {
                    mHeight = mOriginalHeight;
                    ViewUtils.animateHeight(TransparentBottomFillView.this,
                            mHeight,
                            500);
                }

                @Override
                public boolean canBeShown() {
                    return true;
                }
            };
            mMusicMiniPlayerView.addListener(mMiniPlayerListener);
        }

        if (mMusicMiniPlayerView != null && mMusicMiniPlayerView.isVisible()) {
            mHeight = mOriginalHeight + mMusicMiniPlayerView.getHeight();
        } else {
            mHeight = mOriginalHeight;
        }
    }

    private void stopListenToMusicPlayer() {
        if (mMusicMiniPlayerView != null) {
            mMusicMiniPlayerView.removeListener(mMiniPlayerListener);
            // The listener is cleared so the next attach registers a fresh one instead of skipping
            // registration.
            mMiniPlayerListener = null;
        }
    }
}
