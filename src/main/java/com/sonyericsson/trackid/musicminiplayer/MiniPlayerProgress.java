/*
 * Draws playback progress as a bar whose width is the position of the MusicStreamPlayer singleton
 * relative to its duration, scaled to the parent's width. Updates are polled by chaining one-shot
 * Timer callbacks for as long as mDrawUpdateProgress stays set.
 */
package com.sonyericsson.trackid.musicminiplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.velnenor.trackidcommon.util.Timer;

public class MiniPlayerProgress extends View {
    private Timer mTimer;
    private boolean mDrawUpdateProgress;

    public MiniPlayerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void startDrawProgress() {
        if (!mDrawUpdateProgress) {
            mDrawUpdateProgress = true;
            drawNextProgress();
        }
    }

    public void stopDrawProgress() {
        // Only clears the flag: a callback already scheduled still fires once and draws, then does
        // not reschedule.
        mDrawUpdateProgress = false;
    }

    private void drawNextProgress() {
        // The null check keeps at most one callback pending; run clears mTimer before rescheduling
        // so that the chain can continue.
        if (mTimer == null) {
            mTimer = Timer.startTimer(100, new Runnable() {
                @Override
                public void run() {
                    mTimer = null;
                    drawProgress();
                    if (mDrawUpdateProgress) {
                        drawNextProgress();
                    }
                }
            });
        }
    }

    private void drawProgress() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();

        int duration = musicStreamPlayer.getDuration();
        int progress = musicStreamPlayer.getCurrentPosition();

        View view = ((View)getParent());
        int width = view.getWidth();

        int dx;
        if (duration == 0 || progress <= 0) {
            dx = 0;
        } else {
            // For a parent 400 px wide, a position of 30000 and a duration of 120000 give a bar
            // 100 px wide.
            dx = width * progress / duration;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = dx;
        setLayoutParams(lp);
    }
}
