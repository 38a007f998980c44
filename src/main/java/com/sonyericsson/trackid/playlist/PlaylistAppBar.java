/*
 * App bar that tints itself from the playlist artwork and shows a blurred copy of it behind the
 * header. bind passes launch arguments or a PlaylistHead to the header view and registers this bar
 * as its image-load listener. When the image arrives, onImageLoaded takes the dominant colour and
 * animates the background toward a tint derived from it. It then starts an asynchronous blur of
 * the rendered image. The time recorded at attach decides whether the blurred image fades in or
 * appears at once.
 */
package com.sonyericsson.trackid.playlist;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.Blur;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.VersionHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;

/**
 * App bar view for Playlists fragment
 */
public class PlaylistAppBar extends AppBarLayout implements TrackIdNetworkImageView.Listener {

    private PlaylistHeaderView mHeader;
    private ImageView mBlurredBackground;
    /**
     * Last colour applied; setColors does nothing when the same value arrives again, and since it
     * starts at 0 a colour of 0 never changes the background.
     */
    private int mColor;
    /**
     * Wall-clock milliseconds at attach, compared against the moment the blur finishes.
     */
    private long mAttachedTime;

    public PlaylistAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.playlist_appbar_view, this);
        mHeader = (PlaylistHeaderView) Find.view(view, R.id.playlist_header);
        mBlurredBackground = (ImageView) Find.view(view, R.id.blurred_background);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedTime = System.currentTimeMillis();
    }

    /**
     * Bind data to this view
     * @param args arguments from launching activity
     */
    public void bind(Bundle args) {
        // The launch colour is applied without animation; a missing key gives 0, which matches the
        // initial mColor, so nothing is painted.
        setColors(args.getInt("key_dominant_color", 0), false);
        if (mHeader != null) {
            mHeader.bindView(args, this);
        }
    }

    public void bind(PlaylistHead playlistHead) {
        if (mHeader != null) {
            mHeader.bindView(playlistHead, this);
        }
    }

    @Override
    public void onImageLoaded(TrackIdNetworkImageView imageView) {
        // Assumes the loaded drawable is a BitmapDrawable; any other drawable type makes this cast
        // throw.
        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        int color = ColorPicker.getDominantColorRgbInt(bitmap);
        setColors(color, true);
        prepareBlur(imageView);
    }

    /**
     * Set colors for this view
     * @param color the dominant color of provider image.
     */
    private void setColors(int color, boolean animate) {
        if (color != mColor) {
            mColor = color;

            // The tint is derived by darkening the colour and then lightening that result by 0.2;
            // both the animated and the direct path use this value.
            int veryLight = ColorOffset.lighter(ColorOffset.darker(color), 0.2);

            if (animate) {
                // The animation always starts from the app's primary colour, not from the bar's
                // current background.
                animateColor(Res.color(R.color.primary), veryLight, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        setBackgroundColor((int) valueAnimator.getAnimatedValue());
                    }
                });
            } else {
                setBackgroundColor(veryLight);
            }
        }
    }

    /**
     * Animation for color changes
     * @param from The value for the animation to start at.
     * @param to The value for the animation to end at.
     * @param listener Listener to update UI elements based on new values.
     */
    private void animateColor(int from, int to,
            ValueAnimator.AnimatorUpdateListener listener) {
        final int duration = 500;
        ValueAnimator appBarAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                from,
                to);
        appBarAnimation.setDuration(duration);
        appBarAnimation.addUpdateListener(listener);
        appBarAnimation.start();
    }

    private void prepareBlur(final TrackIdNetworkImageView imageView) {
        // Blur is done only above Jelly Bean; on older versions the blurred background is never
        // set.
        if (VersionHelper.isHigherThanJellyBean()) {

            // The drawing cache gives a bitmap of the image view as currently drawn, which may be
            // null if it has not been laid out yet.
            imageView.setDrawingCacheEnabled(true);
            imageView.buildDrawingCache();
            Bitmap bitmap = imageView.getDrawingCache();

            if (bitmap != null) {
                setupBlurredBackground(bitmap);
            } else {
                // In case the image is not loaded, just set a global listener and wait.
                ViewUtils.addOnGlobalLayoutListener(imageView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Bitmap bitmap = imageView.getDrawingCache();
                        setupBlurredBackground(bitmap);
                    }
                });
            }
        }
    }

    private void setupBlurredBackground(Bitmap bitmap) {
        if (bitmap != null) {
            // The blur works on a copy scaled to 20% per side, e.g. a 500x300 bitmap gives a
            // 100x60 target.
            final int w = (int)(bitmap.getWidth() * 0.2f);
            final int h = (int)(bitmap.getHeight() * 0.2f);
            final float radius = 8;

            Blur.blur(bitmap, w, h, radius, new Blur.Listener() {
                @Override
                public void onBlurredBitmap(Bitmap blurredBitmap) {
                    // A null result leaves the blurred background as it was.
                    if (blurredBitmap == null) {
                        return;
                    }
                    mBlurredBackground.setImageBitmap(blurredBitmap);

                    long activeTimeBeforeBlurFinished = System.currentTimeMillis() - mAttachedTime;
                    // If the blur finishes within 100 ms of attaching, the image is shown at full
                    // alpha at once; later results fade in over 500 ms.
                    if (activeTimeBeforeBlurFinished < 100) {
                        // If this view was just attached, we don't want to animate it
                        mBlurredBackground.setAlpha(1f);
                    } else {
                        ViewUtils.fadeInView(mBlurredBackground, 500);
                    }
                }
            });
        }
    }

}
