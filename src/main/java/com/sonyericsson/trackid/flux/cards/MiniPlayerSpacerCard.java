/*
 * A spacer at the bottom of the card list whose height tracks the music mini player. On attach it
 * finds the player in the root view, registers a listener once, and takes the player's height if
 * the player is visible or zero if not. Show and hide events then animate the height. Detaching
 * removes the listener, so a later attach registers it again. Binding only applies the card color.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;

import org.json.JSONObject;

/**
 * A card that creates spacing at the bottom of the screen (below the cards),
 * following the height of the music mini player while it is shown.
 */
public class MiniPlayerSpacerCard extends BaseCard {

    /**
     * Base height when no player is shown; the player's height is added on top of it.
     */
    private static final int ORIGINAL_HEIGHT = 0;

    private MusicMiniPlayerView.Listener mMiniPlayerListener;
    /**
     * The last target height. It is written into the layout params on attach, so a re-attached
     * card starts at the right height without animating.
     */
    private int mHeight;

    private MusicMiniPlayerView mMusicMiniPlayerView;


    /**
     * Constructor.
     * @param context the context.
     */
    public MiniPlayerSpacerCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        inflate(getContext(), Register.getLayoutResource(viewType), this);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        CardBinder.setCardColor(this, pageConfig, jsonObject);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }

    @Override
    public void unbind() {
    }

    @Override
    public void onAttachedToWindow() {
        startListenToMusicPlayer();
        // Runs after startListenToMusicPlayer so mHeight is current. Nothing is written when
        // layout params are not yet set.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = mHeight;
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopListenToMusicPlayer();
    }

    private void startListenToMusicPlayer() {
        // The player is searched from the root view. If it is not found, no listener is added and
        // the height stays at zero.
        mMusicMiniPlayerView = Find.view(getRootView(), R.id.mini_music_player);

        // The listener check keeps a repeated attach without a detach from registering a second
        // listener.
        if (mMusicMiniPlayerView != null && mMiniPlayerListener == null) {
            mMiniPlayerListener = new MusicMiniPlayerView.Listener() {
                @Override
                public void onShown() {
                    mHeight = ORIGINAL_HEIGHT + mMusicMiniPlayerView.getHeight();
                    // Animates over 500 ms to the player's height at the moment it is shown.
                    ViewUtils.animateHeight(MiniPlayerSpacerCard.this, mHeight, 500);
                }

                @Override
                public void onHidden() {
                    mHeight = ORIGINAL_HEIGHT;
                    ViewUtils.animateHeight(MiniPlayerSpacerCard.this, mHeight, 500);
                }

                @Override
                public boolean canBeShown() {
                    return true;
                }
            };

            mMusicMiniPlayerView.addListener(mMiniPlayerListener);
        }

        if (mMusicMiniPlayerView != null && mMusicMiniPlayerView.isVisible()) {
            mHeight = ORIGINAL_HEIGHT + mMusicMiniPlayerView.getHeight();
        } else {
            mHeight = ORIGINAL_HEIGHT;
        }
    }

    private void stopListenToMusicPlayer() {
        // Runs only when a player was found. Clearing the listener lets the next attach register a
        // fresh one.
        if (mMusicMiniPlayerView != null) {
            mMusicMiniPlayerView.removeListener(mMiniPlayerListener);
            mMiniPlayerListener = null;
            mMusicMiniPlayerView = null;
        }
    }
}
