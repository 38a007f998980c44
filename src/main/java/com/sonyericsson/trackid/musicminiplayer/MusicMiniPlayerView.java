/*
 * A LinearLayout mini player that mirrors the shared MusicStreamPlayer singleton: it inflates its
 * layout only once a track is active, fills album art and labels for the current song, and slides
 * itself on and off screen by animating translationY. The stream player listener, added on attach
 * and removed on detach, drives it: a song change shows the player, a non-playing state hides it
 * after a delay, and a stop hides it at once. Hosting screens add Listener objects that can veto
 * showing and are told when it is shown or hidden. Visibility lives only in translationY, where 0
 * means shown.
 */
package com.sonyericsson.trackid.musicminiplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.DataConsumptionDialogFragment;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.ui.components.FluxSquareImageView;
import com.sonyericsson.trackid.musicminiplayer.buttons.NextDrawable;
import com.sonyericsson.trackid.musicminiplayer.buttons.PlayPauseButton;
import com.sonyericsson.trackid.musicminiplayer.buttons.PreviousDrawable;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

import java.util.ArrayList;

public class MusicMiniPlayerView extends LinearLayout {

    /**
     * The hide delay is 400 ms longer than the player's gap between tracks, so the hide timer
     * outlasts a short not-playing gap between tracks; when it fires it checks isPlaying again
     * before hiding.
     */
    private static final int DELAY_UNTIL_HIDE_PLAYER_MS = 400 + MusicStreamPlayer.DELAY_BETWEEN_TRACKS_MS;

    /**
     * Duration in milliseconds of both the slide-in and the slide-out.
     */
    public static final int ENTER_EXIT_ANIMATION_TIME = 500;

    /**
     * The one animator shared by slide-in and slide-out; animateTranslationY cancels and replaces
     * it, and isAnimating reads it.
     */
    private ValueAnimator mAnimatorIntoOutFromDisplay;

    private MusicStreamPlayer.Listener mMusicStreamPlayerListener;

    /**
     * The playlist's current song object when it was last shown, compared by reference in
     * onStatusChanged to spot a song change; set to null on not-playing or stop, so the next
     * playing status counts as a new song.
     */
    private Object mCurrentSongBeingPlayed;

    private View mLoadingProgressBar;

    private View mPlayPauseButton;

    /**
     * The pending delayed hide, or null; at most one is held, and it is canceled when a new track
     * is prepared.
     */
    private Timer mHideDelayTimer;

    /**
     * Preview href of the track whose details the hosting screen shows; a tap on the player does
     * not open track details while this song plays. Empty when there is none.
     */
    private String mDoNotOpenTrackDetailsHref = "";

    /**
     * Listeners who's interested in when the mini player becomes visible or
     * not.
     */
    public interface Listener {

        /**
         * If this method returns false, the player is not allowed to
         * be shown in the UX.
         */
        boolean canBeShown();

        void onShown();

        void onHidden();
    }

    /**
     * Every notify loop iterates over a copy, so a listener may add or remove listeners from
     * inside its callback.
     */
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public MusicMiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode the player singleton is never touched, so the layout preview gets an empty
        // view.
        if (!isInEditMode()) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            StreamingPlayList playList = musicStreamPlayer.getPlayList();
            // Only an active player with a playlist inflates the layout now; otherwise the view
            // stays empty and off screen until newSongHasStartedToPlay inflates it.
            if (playList != null && musicStreamPlayer.isPlayerActive()) {
                init();
                prepareViewForCurrentTrack();
                // The view starts at translation 0, so it is visible without any slide-in;
                // listeners get onShown once layout happens.
                ViewUtils.addOnGlobalLayoutListener(
                        this, new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                notifyListenersOnShown();
                            }
                });
            } else {
                // Pushes the empty view off screen without inflating anything.
                setInvisible();
            }
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Tells the player which song's details the hosting screen already shows, so a tap on the
     * player does not open them once more while that song plays.
     *
     * @param href preview href of the shown track; null or empty clears it
     */
    public void setDoNotOpenTrackDetails(String href) {
        // Null becomes empty so that isSameTrack's TextUtils.isEmpty check treats both as no shown
        // track.
        mDoNotOpenTrackDetailsHref = (href != null) ? href : "";
    }

    public boolean isVisible() {
        // Only a view resting at exactly 0 counts; one mid-slide or pushed to 10000 counts as
        // hidden.
        return getTranslationY() == 0;
    }

    public boolean isAnimating() {
        boolean animating = mAnimatorIntoOutFromDisplay != null && mAnimatorIntoOutFromDisplay.isRunning();
        return animating;
    }

    /**
     * Should be called every time the user navigates in the UX.
     */
    public void userNavigatesInUx() {
        // Acts only when the player is fully shown and not sliding; then it stops the shared
        // player if that player reports itself inactive.
        if (isVisible() && !isAnimating()) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            if (!musicStreamPlayer.isPlayerActive()) {
                MusicStreamPlayer.getInstance().stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            Log.d();
            // addMusicListener reuses one listener object, so the removeListener call in
            // onDetachedFromWindow removes the same instance added here.
            addMusicListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            Log.d();
            MusicStreamPlayer.getInstance().removeListener(mMusicStreamPlayerListener);
            // Progress drawing is stopped too, since the view no longer receives player events.
            stopDrawProgress();
        }
    }

    private void init() {
        // Child count above zero means the layout is already inflated, so a second call from the
        // constructor or newSongHasStartedToPlay adds no duplicate views or click handlers.
        if (!isPlayerInitialized()) {
            View.inflate(getContext(), R.layout.music_mini_player, this);
            mLoadingProgressBar = Find.view(this, R.id.preview_progress_bar);
            mPlayPauseButton = Find.view(this, R.id.play_pause_button);
            setupTextViewFonts();
            setupPrevButton();
            setupNextButton();
            setupPlayPauseButton();
            setupOnClickListener();
            setupOnClickBlocker();
            setActivityVolumeSelector();
        }
    }

    private boolean isPlayerInitialized() {
        return getChildCount() > 0;
    }

    /**
     * Giving the blocker a click listener makes it clickable, so taps on it are consumed there
     * instead of reaching this view's own handler that opens track details.
     */
    private void setupOnClickBlocker() {
        View clickBlocker = Find.view(this, R.id.click_blocker);
        clickBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing - just an onclick blocker
            }
        });
    }

    private void setupTextViewFonts() {
        TextView songTitle = Find.view(this, R.id.song_title);
        TextView artist = Find.view(this, R.id.artist);
        Font.setRobotoRegularOn(artist, songTitle);
    }

    /**
     * Uses the singleton at click time rather than a captured reference, like the other button
     * handlers.
     */
    private void setupPrevButton() {
        ImageView prevImageView = Find.view(this, R.id.go_prev_song_image);
        ViewUtils.setViewBackground(prevImageView, new PreviousDrawable(getContext()));

        View prevButton = Find.view(this, R.id.go_prev_song_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                musicStreamPlayer.playPrev();
                Analytics.trackPrevButton();
            }
        });
    }

    private void setupNextButton() {
        ImageView nextImageView = Find.view(this, R.id.go_next_song_image);
        ViewUtils.setViewBackground(nextImageView, new NextDrawable(getContext()));

        View nextButton = Find.view(this, R.id.go_next_song_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                musicStreamPlayer.playNext();
                Analytics.trackNextButton();
            }
        });
    }

    private void setupPlayPauseButton() {
        View playPauseButton = Find.view(this, R.id.play_pause_button_container);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                // Playing pauses and flips the button icon at once; buffering pauses without
                // touching the icon, since the loading indicator is showing in its place; any
                // other state starts playback.
                if (musicStreamPlayer.isPlaying()) {
                    Log.d();
                    musicStreamPlayer.pause();
                    PlayPauseButton button = Find.view(MusicMiniPlayerView.this, R.id.play_pause_button);
                    button.setPlaying(false);
                    Analytics.trackPauseButton();
                } else if (musicStreamPlayer.isBuffering()) {
                    Log.d();
                    musicStreamPlayer.pause();
                    Analytics.trackPauseBufferingButton();
                } else {
                    Log.d();
                    musicStreamPlayer.play();
                    Analytics.trackPlayButton();
                }
            }
        });
    }

    private void setupOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens details from the playlist's details args, needs an Activity context,
                // and is skipped when isSameTrack finds those details are already on screen.
                if (!isSameTrack()) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        MusicStreamPlayer streamingPlayer = MusicStreamPlayer.getInstance();
                        StreamingPlayList playList = streamingPlayer.getPlayList();
                        if (playList != null && playList.getDetailsArgs() != null) {
                            DetailsActivity.start(activity, playList.getDetailsArgs());
                            Analytics.trackOpenTrackDetails();
                        }
                    }
                }
            }
        });
    }

    /**
     * Two checks. A non-empty href from setDoNotOpenTrackDetails that equals the current song href
     * returns true at once. Otherwise, only inside DetailsActivity, the shown URL is tested for
     * containing the args id or the path of the args uri; for example, id "42" matches a URL
     * ".../track/42". These are substring tests, not equality.
     */
    private boolean isSameTrack() {
        boolean isSameTrack = false;
        if (!TextUtils.isEmpty(mDoNotOpenTrackDetailsHref)) {
            StreamingPlayList shownPlayList = MusicStreamPlayer.getInstance().getPlayList();
            if (shownPlayList != null
                    && mDoNotOpenTrackDetailsHref.equals(shownPlayList.getCurrentSongHref())) {
                Log.d("Track same as the one whose details are shown - based on preview href");
                return true;
            }
        }
        if (getContext() instanceof DetailsActivity) {
            DetailsActivity context = (DetailsActivity) getContext();
            MusicStreamPlayer streamingPlayer = MusicStreamPlayer.getInstance();
            StreamingPlayList playList = streamingPlayer.getPlayList();
            if (playList != null && playList.getDetailsArgs() != null) {
                String currentUrl = context.getCurrentUrl();

                Args tagged = playList.getDetailsArgs();
                String id = tagged.get("id");
                String uri = tagged.get("uri");

                // While the details screen has no URL yet, the tap is treated as the same track so
                // nothing opens.
                if (TextUtils.isEmpty(currentUrl)) {
                    isSameTrack = true;
                    Log.d("Track URL is unknown during prediction, dont open");
                } else if (!TextUtils.isEmpty(id) && currentUrl.contains(id)) {
                    isSameTrack = true;
                    Log.d("Track same as currently opened - based on ID");
                } else if (!TextUtils.isEmpty(uri)
                        && Uri.parse(uri).getPath() != null
                        && currentUrl.contains(Uri.parse(uri).getPath())) {
                    isSameTrack = true;
                    Log.d("Track same as currently opened - based on URI");
                }
            }
        }
        return isSameTrack;
    }

    private void addMusicListener() {
        final MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Created once per view and kept, so repeated attach and detach cycles add and remove the
        // same object.
        if (mMusicStreamPlayerListener == null) {
            mMusicStreamPlayerListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String href) {
                    StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();
                    if (playList != null) {
                        Object currentSongObject = playList.getCurrentSongObject();

                        // Identity comparison: a different song object means the track changed,
                        // including the first status after mCurrentSongBeingPlayed was cleared to
                        // null.
                        if (mCurrentSongBeingPlayed != currentSongObject) {
                            // Buffering counts as playing, so the player slides in as soon as
                            // loading starts rather than when sound begins.
                            boolean isPlaying = musicStreamPlayer.isBuffering() || musicStreamPlayer.isPlaying();
                            if (isPlaying) {
                                newSongHasStartedToPlay();
                            } else {
                                musicStreamPlayerIsNotPlaying();
                            }
                        } else if (!isVisible() && !TextUtils.isEmpty(href)) {
                            animateMiniPlayerIntoDisplay();
                        }

                        // An empty href leaves the loading indicator and button as they are.
                        if (!TextUtils.isEmpty(href)) {
                            setBufferingPlaying();
                        }
                    }
                }

                @Override
                public void onError(String href) {
                    StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();
                    Object currentSongObject = playList.getCurrentSongObject();

                    // The toast shows only when the player is on screen and the error concerns the
                    // song it displays.
                    if (isVisible() && mCurrentSongBeingPlayed == currentSongObject) {
                        Context context = getContext();
                        String msg = context.getString(R.string.play_preview_error_message);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList playList) {
                    Log.d();
                    // A new non-null playlist is left to onStatusChanged, which reacts once a song
                    // from it reports status.
                    if (playList == null) {
                        musicStreamPlayerIsNotPlaying();
                    }
                }

                @Override
                public void onPlayerStopped() {
                    // A stop hides at once, unlike the delayed hide used when playback merely
                    // pauses.
                    musicStreamPlayerStopped();
                }
            };
        }

        musicStreamPlayer.addListener(mMusicStreamPlayerListener);
    }

    /**
     * Shows the loading indicator while buffering, otherwise the play/pause button.
     */
    private void setBufferingPlaying() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Both views are null until init inflates the layout, so status events before then change
        // nothing here.
        if (mLoadingProgressBar != null && mPlayPauseButton != null) {
            int visibility = mLoadingProgressBar.getVisibility();

            if (musicStreamPlayer.isBuffering()) {

                // Visibility is set only when it actually changes, keyed on the progress bar's
                // current state.
                if (visibility != VISIBLE) {
                    mLoadingProgressBar.setVisibility(VISIBLE);
                    mPlayPauseButton.setVisibility(GONE);
                }
            } else {
                if (visibility != GONE) {
                    mLoadingProgressBar.setVisibility(GONE);
                    mPlayPauseButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Clears the shown song, stops progress and queues the delayed hide; the timer decides at
     * expiry whether to hide.
     */
    private void musicStreamPlayerIsNotPlaying() {
        mCurrentSongBeingPlayed = null;
        stopDrawProgress();
        hidePlayerAfterDelay();
    }

    private void stopDrawProgress() {
        MiniPlayerProgress miniPlayerProgress = Find.view(this, R.id.mini_player_play_progress);
        // Null when the layout was never inflated, which can happen on detach or stop for a view
        // created while no player was active.
        if (miniPlayerProgress != null) {
            miniPlayerProgress.stopDrawProgress();
        }
    }

    private void musicStreamPlayerStopped() {
        mCurrentSongBeingPlayed = null;
        stopDrawProgress();
        animateMiniPlayerOutFromDisplay();
    }

    private void newSongHasStartedToPlay() {
        Log.d();
        // A view built while the player was idle is inflated now and pushed off screen, so the
        // slide-in below starts from the bottom edge.
        if (!isPlayerInitialized()) {
            init();
            setInvisible();
        }
        prepareViewForCurrentTrack();
        animateMiniPlayerIntoDisplay();
    }

    private void setInvisible() {
        // The large offset is clamped to the view height by animateMiniPlayerIntoDisplay, so the
        // slide covers only one height.
        setTranslationY(10000);
    }

    private void prepareViewForCurrentTrack() {
        Log.d();
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        StreamingPlayList playList = musicStreamPlayer.getPlayList();
        // Records the new song for later identity checks and cancels any hide queued for the
        // previous song, so it cannot remove the player during this one.
        mCurrentSongBeingPlayed = playList.getCurrentSongObject();
        cancelHideDelayTimer();
        populateViews();
        MiniPlayerProgress miniPlayerProgress = Find.view(this, R.id.mini_player_play_progress);
        miniPlayerProgress.startDrawProgress();
    }

    private void populateViews() {
        Log.d();
        animateAlbumArt();
        setTextLabels();
    }

    /**
     * Swaps art in two layers: the next image view shrinks to 0.7 and grows back to full size over
     * 300 ms, while the current one slides left by its own width; when the slide ends, the current
     * view takes the new URL and returns to x 0. With no image URL, nothing animates and the next
     * view stays reset at 0.7 scale.
     */
    private void animateAlbumArt() {
        Log.d();
        final FluxSquareImageView currentAlbumArt = Find.view(this, R.id.album_art);
        final FluxSquareImageView nextAlbumArt = Find.view(this, R.id.next_album_art);

        nextAlbumArt.reset();
        nextAlbumArt.setScaleX(0.7f);
        nextAlbumArt.setScaleY(0.7f);
        StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();
        final String currentImageUrl = playList.getCurrentImageUrl();

        if (currentImageUrl != null) {
            nextAlbumArt.reset();
            nextAlbumArt.setImageUrl(currentImageUrl, null);
            // Both animate() calls act on the same view's animator, so the X and Y scaling run
            // together in one 300 ms pass.
            nextAlbumArt.animate()
                    .scaleX(1)
                    .setDuration(300);
            nextAlbumArt.animate()
                    .scaleY(1)
                    .setDuration(300);
            currentAlbumArt.animate()
                    .translationX(-currentAlbumArt.getWidth())
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.d();
                            currentAlbumArt.reset();
                            currentAlbumArt.setImageUrl(currentImageUrl, null);
                            currentAlbumArt.setTranslationX(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Log.d();
                        }
                    });
        }
    }

    private void setTextLabels() {
        MiniPlayerInfoLayout infoLayout = Find.view(this, R.id.mini_player_info_layout);
        // The info layout transition is started before the new title and artist are set.
        infoLayout.startTransition();

        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        StreamingPlayList playList = musicStreamPlayer.getPlayList();

        if (playList != null) {
            String title = playList.getCurrentSongTitle();
            String artist = playList.getCurrentSongArtist();

            TextView textView = Find.view(this, R.id.song_title);
            textView.setText(title);
            textView = Find.view(this, R.id.artist);
            textView.setText(artist);
        }
    }

    /**
     * Animates the mini player onto the screen, waiting for layout if the
     * view has no height yet.
     */
    private void animateMiniPlayerIntoDisplay() {
        Log.d();

        // Any listener's veto stops the slide-in, and listeners are not told of a show.
        if (!canBeShown()) {
            return;
        }

        int height = getHeight();
        // Height is 0 before the first layout, so the slide waits for layout and retries only if
        // the player is still active then.
        if (height == 0) {
            ViewUtils.addOnGlobalLayoutListener(
                    this, new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (MusicStreamPlayer.getInstance().isPlayerActive()) {
                                animateMiniPlayerIntoDisplay();
                            }
                        }
                    });
        } else {
            height = getHeight();
            int currentPos = (int) getTranslationY();
            // Clamped so an off-screen offset slides in from just below; with height 120 and
            // translation 10000 the animation runs from 120 to 0.
            if (currentPos > height) {
                currentPos = height;
            }
            int endPos = 0;
            animateTranslationY(currentPos, endPos);

            // The data charge dialog and the onShown notice come each time a slide-in is started,
            // not when it ends.
            warnAboutDataCharges();
            notifyListenersOnShown();
        }
    }

    /**
     * End value of the most recently started translation animation.
     */
    int animateTranslationYEndValue = -1;

    private void animateMiniPlayerOutFromDisplay() {
        int height = getHeight();
        // A view with no height yet is not moved, and listeners get no onHidden.
        if (height > 0) {
            int currentPos = (int) getTranslationY();
            animateTranslationY(currentPos, height);
            notifyListenersOnHidden();
        }
    }

    /**
     * A new animation starts when there is none, the last one has finished, or the target differs.
     * A second slide-in request to 0 during a slide-in continues the running one; a hide to 120
     * during it cancels that and starts from the current translation.
     */
    private void animateTranslationY(int currentPos, int endPos) {
        /*
         * Only restart if not already animating towards the same end value.
         */
        if (mAnimatorIntoOutFromDisplay == null
                || !mAnimatorIntoOutFromDisplay.isRunning()
                || animateTranslationYEndValue != endPos) {
            if (mAnimatorIntoOutFromDisplay != null) {
                mAnimatorIntoOutFromDisplay.cancel();
            }
            mAnimatorIntoOutFromDisplay = ValueAnimator.ofInt(currentPos, endPos)
                    .setDuration(ENTER_EXIT_ANIMATION_TIME);
            mAnimatorIntoOutFromDisplay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated integer offset straight into translationY,
                    // which isVisible reads.
                    setTranslationY((Integer) valueAnimator.getAnimatedValue());
                }
            });
            mAnimatorIntoOutFromDisplay.start();
            // Stored after start so the next call can tell whether the running animation has the
            // same target.
            animateTranslationYEndValue = endPos;
        }
    }

    private void cancelHideDelayTimer() {
        if (mHideDelayTimer != null) {
            mHideDelayTimer.cancel();
            mHideDelayTimer = null;
        }
    }

    private void hidePlayerAfterDelay() {
        // Only one delayed hide is kept; a second not-playing event restarts the full delay.
        cancelHideDelayTimer();

        mHideDelayTimer = Timer.startTimer(DELAY_UNTIL_HIDE_PLAYER_MS, new Runnable() {
            @Override
            public void run() {
                // At expiry the player hides if the playlist is gone or nothing is playing, then
                // drops the timer reference so cancelHideDelayTimer sees no pending hide.
                StreamingPlayList playList = MusicStreamPlayer.getInstance().getPlayList();
                if (playList == null) {
                    animateMiniPlayerOutFromDisplay();
                } else if (!MusicStreamPlayer.getInstance().isPlaying()) {
                    animateMiniPlayerOutFromDisplay();
                }
                mHideDelayTimer = null;
            }
        });
    }

    private void setActivityVolumeSelector() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Volume keys on the hosting Activity then adjust the music stream rather than the
            // ringer stream.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    private void warnAboutDataCharges() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Needs an Activity, since the dialog is shown from one; other contexts skip the
            // warning.
            DataConsumptionDialogFragment.show(activity);
        }
    }

    /**
     * Check with listeners if we can be shown.
     *
     * @return true if we are allowed to be visible
     */
    private boolean canBeShown() {
        // One false answer from any listener is enough to block showing; with no listeners the
        // player may be shown.
        boolean ok = true;
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            if (!listener.canBeShown()) {
                ok = false;
                break;
            }
        }
        return ok;
    }

    private void notifyListenersOnShown() {
        // Called both after first layout in the constructor and on every slide-in start, so
        // listeners can hear onShown more than once.
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            listener.onShown();
        }
    }

    private void notifyListenersOnHidden() {
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            listener.onHidden();
        }
    }
}
