/*
 * Drives the Live screen: a live view animates incoming items, and a list below it logs them,
 * while an optional audio preview of each item's track plays for as long as that item is animated.
 * Each item the live view announces goes through the item-added listener, which starts its
 * preview, trims the list and inserts it at the top. The static preview flag is shared state that
 * the toggle button, headphone unplugging, audio focus changes, incoming calls and the mini player
 * all switch off or on, and every such change is mirrored in the button icon. Listeners and
 * receivers are registered in onCreate and released in onDestroy, while list wiring lives between
 * onCreateView and onDestroyView.
 */
package com.sonyericsson.trackid.activity.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.VerticalFabs;
import com.sonyericsson.trackid.fragment.ViewPagerFragment;
import com.sonyericsson.trackid.live.LiveItemsManager;
import com.sonyericsson.trackid.live.LiveView;
import com.sonyericsson.trackid.live.music.MusicPlayer;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicprovider.MusicProviderView;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Screen;

public class LiveFragment extends ViewPagerFragment {

    /**
     * Tag of the fragment in the FragmentManager of LiveActivity.
     */
    public static final String TAG = "LiveFragment";

    /**
     * Live view duration for the default speed, in ms; the music player plays each preview for
     * this long and the list gets half of it.
     */
    private static final int ANIMATION_DURATION_DEFAULT = 6000;

    /**
     * Live view duration for the slow speed, twice the default, selected by index 1 of the speed
     * menu.
     */
    private static final int ANIMATION_DURATION_SLOW = 12000;

    /**
     * Whether previews of the live tracks should be played.
     */
    private static boolean sPlayMusic = false;

    private BroadcastReceiver mHeadphonesIntentsReceiver;

    private ImageView mTogglePreviewPlayingButton;

    private RecyclerView mListView;

    private LiveView mLiveView;

    private MusicPlayer mMusicPlayer;

    /**
     * Set when a transient focus loss stopped the previews, so that the next focus gain turns them
     * back on; a permanent loss clears it.
     */
    private boolean mResumePlayback = false;

    /**
     * Tracks whether focus was already requested, so playPreview asks the AudioManager only once
     * until abandonAudioFocus or a focus loss resets it.
     */
    private boolean mHasAudioFocus = false;

    private AudioFocusListener mAudioFocusListener;

    private AudioManager mAudioManager;

    private IncomingCallListener mIncomingCallListener = new IncomingCallListener();

    /**
     * Set while the phone rings and checked by playPreview to block new previews; cleared on call
     * idle and in onPause.
     */
    private boolean mPauseMusicDueToIncomingCall;

    private CountryFeatureManager.Listener mCountryFeatureManagerListener;

    private MusicProviderView mMusicProviderView;

    private LiveAdapter mLiveAdapter;

    /**
     * This fragment's own focus flag, set in onFocused and onDeFocused and read by playPreview,
     * separate from the inherited mFocused used in onResume.
     */
    private boolean mIsFocused;

    /**
     * Last duration passed to setTiming, reused when a new MusicPlayer is created lazily and when
     * the speed analytics event is sent.
     */
    private int mCurrentAnimationDuration;

    public static LiveFragment newInstance() {
        LiveFragment instance = new LiveFragment();
        instance.setGoogleAnalyticsScreenName("Live");
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate");
        Activity activity = getActivity();
        // The adapter is built here, before any view exists, so setTiming and the item-added
        // listener in onCreateView can rely on it.
        mLiveAdapter = new LiveAdapter(activity);

        // Allows the volumeControl keys to control the play music instead of all sound.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // These registrations span the fragment's whole life, unlike the view-bound setup in
        // onCreateView, and are undone in onDestroy.
        registerListenForIncomingCalls();
        setupHeadphonesReceiver();
        setupAudioFocusListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy");

        // Only the call listener and the headphones receiver need unregistering; the audio focus
        // listener is released through abandonAudioFocus in pausePreview.
        unregisterListenForIncomingCalls();
        unregisterHeadphonesReceiver();
    }

    private void registerListenForIncomingCalls() {
        // The application context is used so the registration does not hold on to the activity.
        Context appContext = AppContext.get();
        TelephonyManager telephonyManager =
                (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Without the phone state permission the listen call throws; the fragment then simply
        // never learns of incoming calls.
        try {
            telephonyManager.listen(mIncomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException exception) {
            Log.d("Could not register listener for incoming calls", exception);
        }
    }

    private void unregisterListenForIncomingCalls() {
        Context appContext = AppContext.get();
        TelephonyManager telephonyManager =
                (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mIncomingCallListener, PhoneStateListener.LISTEN_NONE);
    }

    private void setupHeadphonesReceiver() {
        mHeadphonesIntentsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                        && sPlayMusic) {
                    // Audio output has been switched from e.g. headphones to the internal
                    // speaker, so stop the preview playing until the user clicks play again.
                    pausePreview();
                    sPlayMusic = false;
                    applyPlayPreviewButtonUi();
                }
            }
        };
        // Registered on the application context, which is why unregisterHeadphonesReceiver must
        // use the same context to remove it.
        AppContext.get()
                .registerReceiver(mHeadphonesIntentsReceiver, new IntentFilter(
                        AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    private void unregisterHeadphonesReceiver() {
        AppContext.get().unregisterReceiver(mHeadphonesIntentsReceiver);
    }

    private void setupAudioFocusListener() {
        // Setup audio focus listener.
        mAudioFocusListener = new AudioFocusListener();
        mAudioManager = (AudioManager)AppContext.get().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        Log.d("onCreateView");
        mLiveView = (LiveView) Find.view(view, R.id.live_view);

        // Set initial LiveView height to a third of the screen.
        mLiveView.getLayoutParams().height = (int) (Screen.getHeight() * 0.33333334f);

        // When the live view reports out of memory, a fallback layout replaces the whole view and
        // none of the list, buttons or listeners are set up; onDestroyView checks the same flag so
        // it does not touch fields that were never assigned.
        if (mLiveView.oom()) {
            view = View.inflate(container.getContext(), R.layout.live_oom, null);
        } else {
            mListView = (RecyclerView) Find.view(view, R.id.live_list_view);
            mListView.setAdapter(mLiveAdapter);

            mMusicProviderView = (MusicProviderView) Find.view(view, R.id.music_provider_view);

            // Pushes the default duration to the live view and the adapter before any item
            // arrives.
            setTiming(ANIMATION_DURATION_DEFAULT);

            setupOnItemAddedListener();

            setupOnSpeedListener(view);

            setupPlayPauseButton(view);

            listenForCountryFeaturesLoaded();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d();
        if (!mLiveView.oom()) {
            mListView.setAdapter(null);
            mLiveView.setItemAddedListener(null);
            stopListeningForCountryChanges();
        }
        super.onDestroyView();
    }

    private void playPreview(String url) {
        // A preview plays only when a URL exists, this fragment is focused, previews are switched
        // on and no call is ringing; otherwise the item simply shows without sound.
        if (url != null && mIsFocused && sPlayMusic && !mPauseMusicDueToIncomingCall) {
            if (!mHasAudioFocus) {
                // Ensure that we have audio focus.
                mHasAudioFocus = requestAudioFocus();
            }

            if (mMusicPlayer == null) {
                mMusicPlayer = new MusicPlayer();
                // Created lazily after pausePreview destroyed the previous player, so it takes the
                // current speed's play time.
                mMusicPlayer.setPlayTime(mCurrentAnimationDuration);
            }

            mMusicPlayer.playTrack(url);
            LiveItemsManager manager = LiveItemsManager.getInstance();
            // Handing over the upcoming item lets the player load its track before that item is
            // announced.
            mMusicPlayer.prepareTrack(manager.peekNextItem());
        }
    }

    /**
     * Pause track preview, release all resources held by this audio player. Also abandon audio
     * focus.
     */
    private void pausePreview() {
        Log.d();
        if (mMusicPlayer != null) {
            mMusicPlayer.destroy();
            mMusicPlayer = null;
        }
        abandonAudioFocus();
    }

    @Override
    public void onFocused() {
        super.onFocused();
        Log.d();

        // Recording is paused while the Live screen is in front and resumed in onDeFocused.
        Tracking.pauseRecording();
        mIsFocused = true;

        // Previews and the mini player must not play together; here the mini player wins, while
        // onResume and the toggle button stop the mini player instead.
        if (sPlayMusic) {
            // If the mini player is active, turn the live previews off.
            MusicStreamPlayer player = MusicStreamPlayer.getInstance();
            if (player.isPlayerActive()) {
                pausePreview();
                sPlayMusic = false;
                applyPlayPreviewButtonUi();
            }
        }

        mLiveView.resume();
        // The screen stays on only while focused; onDeFocused clears the flag again.
        keepScreenOn(true);
    }

    @Override
    public void onDeFocused() {
        super.onDeFocused();
        Log.d();
        keepScreenOn(false);

        Tracking.resumeRecording();
        mLiveView.pause();
        mIsFocused = false;
        // Defocusing always drops the player and abandons focus, even if previews are on, so sound
        // restarts only with the next item added after refocusing.
        pausePreview();
    }

    private void keepScreenOn(boolean on) {
        Window window = getActivity().getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d();
        pausePreview();
        mLiveView.pause();
        // Clearing the call flag here means a call that ended while paused cannot leave previews
        // blocked forever.
        mPauseMusicDueToIncomingCall = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d();

        // Uses the inherited mFocused, so a fragment resumed while its page is not selected keeps
        // the live view paused.
        if (mFocused) {
            // Resume LiveView.
            mLiveView.resume();
        }

        if (mFocused && sPlayMusic) {
            // Live previews are turned on, so stop the mini player.
            stopMiniPlayer();
        }
    }

    /**
     * Request audio focus.
     *
     * @return True if audio focus was granted.
     */
    private boolean requestAudioFocus() {
        Log.d();
        boolean audioFocusGranted = false;
        int requestAudioFocusResult;
        requestAudioFocusResult = mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted, such as a failed request, counts as not granted.
        audioFocusGranted = requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return audioFocusGranted;
    }

    /**
     * Abandon audio focus.
     */
    private void abandonAudioFocus() {
        Log.d();
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        mHasAudioFocus = false;
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A transient loss drops the player but keeps focus registered, so the system can
                // later send a gain to this same listener.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("AUDIOFOCUS_LOSS_TRANSIENT");
                    if (sPlayMusic) {
                        mResumePlayback = true;
                        if (mMusicPlayer != null) {
                            mMusicPlayer.destroy();
                            mMusicPlayer = null;
                        }
                        sPlayMusic = false;
                        applyPlayPreviewButtonUi();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("AUDIOFOCUS_LOSS");
                    if (sPlayMusic) {
                        mResumePlayback = false;
                        // A permanent loss goes through pausePreview, which also abandons focus,
                        // and clears the resume flag so a later gain does nothing.
                        pausePreview();
                        sPlayMusic = false;
                        mHasAudioFocus = false;
                        applyPlayPreviewButtonUi();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d("AUDIOFOCUS_GAIN");
                    // Only the flag and button change here; sound actually starts with the next
                    // item added, through playPreview.
                    if (mResumePlayback) {
                        sPlayMusic = true;
                        mHasAudioFocus = true;
                        applyPlayPreviewButtonUi();
                    }
                    break;
            }
        }
    }

    private void stopMiniPlayer() {
        MusicStreamPlayer player = MusicStreamPlayer.getInstance();
        player.stop();
    }

    private void preparePreview(Track track) {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        // The URL comes from the country's default preview provider and may be empty when the
        // track has none for it.
        final String previewUrl =
                track.getMusicPreviewHref(featureManager.getDefaultMusicPreviewProvider());
        // The provider view is activated only for a non-empty URL, while playPreview itself only
        // rejects null.
        if (!TextUtils.isEmpty(previewUrl) && mMusicProviderView != null) {
            mMusicProviderView.activate(track);
        }
        Log.d("play " + previewUrl);
        playPreview(previewUrl);
    }

    private void listenForCountryFeaturesLoaded() {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
        mCountryFeatureManagerListener = new CountryFeatureManager.Listener() {
            @Override
            public void onLoaded() {
                // The view may already be gone when loading finishes; setupPlayPauseButton ignores
                // a null view.
                View view = getView();
                setupPlayPauseButton(view);
                // One time only.
                stopListeningForCountryChanges();
            }
        };
        featureManager.addListener(mCountryFeatureManagerListener);
    }

    private void stopListeningForCountryChanges() {
        if (mCountryFeatureManagerListener != null) {
            CountryFeatureManager featureManager = CountryFeatureManager.getInstance();
            featureManager.removeListener(mCountryFeatureManagerListener);
            mCountryFeatureManagerListener = null;
        }
    }


    private void setupPlayPauseButton(View view) {
        CountryFeatureManager featureManager = CountryFeatureManager.getInstance();

        Log.d("hasDefaultMusicPreviewProvider: " + featureManager.hasDefaultMusicPreviewProvider());
        // The button is shown only when the view exists, country features are loaded, a default
        // preview provider exists and the platform is at least API 18; the method runs once at
        // view creation and once more when loading finishes, covering features that load late.
        if (view != null && featureManager.isLoaded() &&
                featureManager.hasDefaultMusicPreviewProvider()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mTogglePreviewPlayingButton = (ImageView) Find.view(view, R.id.live_audio_button);
            mTogglePreviewPlayingButton.setVisibility(View.VISIBLE);
            When.clicked(mTogglePreviewPlayingButton, togglePreview());
            // Syncs the icon with the static flag, which may still be on from an earlier instance.
            applyPlayPreviewButtonUi();
        }
    }

    private View.OnClickListener togglePreview() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("playPause " + sPlayMusic);
                // Switching on does not play anything immediately; the first preview starts with
                // the next item the live view adds.
                sPlayMusic = !sPlayMusic;
                if (sPlayMusic) {
                    stopMiniPlayer();
                    NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
                    if (networkMonitor.isConnectedOverMobileData()) {
                        ViewUtils.showLongToast(getContext(),
                                R.string.live_warning_large_data_consumption);
                    }
                } else {
                    pausePreview();
                }
                LiveAnalytics.previewToggled(sPlayMusic);
                applyPlayPreviewButtonUi();
            }
        };
    }

    private void applyPlayPreviewButtonUi() {
        // The button stays null when setupPlayPauseButton's conditions never held, so every UI
        // update is skipped then.
        if (mTogglePreviewPlayingButton != null) {
            if (sPlayMusic) {
                mTogglePreviewPlayingButton.setImageResource(R.drawable.volumevolume_30dp);
                if (mMusicProviderView != null) {
                    mMusicProviderView.slideUp();
                }
            } else {
                if (mMusicProviderView != null) {
                    mMusicProviderView.slideDown();
                }
                mTogglePreviewPlayingButton.setImageResource(R.drawable.volumevolume_off_30dp);
            }
        }
    }

    private void setupOnItemAddedListener() {
        mLiveView.setItemAddedListener(new LiveView.ItemAddedListener() {
            @Override
            public void onItemAdded(LiveItem item) {
                preparePreview(item.track);

                // Remove oldest item if log is too long
                if (mLiveAdapter.getItemCount() > 200) {
                    mLiveAdapter.dropOld();
                }

                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) mLiveAdapter.getLayoutManager();
                // The first visible position must be read before inserting, because the insert
                // shifts every position down by one.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                mLiveAdapter.insert(item);
                // If the user was at the top, the list follows the new item; otherwise it keeps
                // the user's scroll position.
                if (firstVisibleItem == 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });

        // The listener may be set while the page is not selected, so the live view is paused at
        // once to avoid animating off screen.
        if (!mFocused) {
            mLiveView.pause();
        }
    }

    private class IncomingCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state) {
                // Ringing blocks new previews and stops any current one; an off-hook state is not
                // handled, so the block lasts until the call goes idle or the fragment pauses.
                case TelephonyManager.CALL_STATE_RINGING:
                    mPauseMusicDueToIncomingCall = true;
                    if (sPlayMusic) {
                        // Restrict music to be played in TrackId since the phone is ringing on an
                        // incoming call.
                        pausePreview();
                        sPlayMusic = false;
                        applyPlayPreviewButtonUi();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Lets TrackID play music again.
                    mPauseMusicDueToIncomingCall = false;
                    break;
            }
        }
    }

    private void setupOnSpeedListener(View view) {
        VerticalFabs fabMenu = (VerticalFabs) Find.view(view, R.id.selector);
        fabMenu.setListener(new VerticalFabs.SelectListener() {
            @Override
            public void onSelected(int index) {
                Log.d("onSelected " + index);
                // Other indices leave the duration unchanged, yet the analytics event is still
                // sent with the current value.
                switch (index) {
                    case 1:
                        setTiming(ANIMATION_DURATION_SLOW);
                        break;
                    case 2:
                        setTiming(ANIMATION_DURATION_DEFAULT);
                        break;
                }
                LiveAnalytics.speedButtonClicked(mCurrentAnimationDuration);
            }
        });
    }

    private void setTiming(int time) {
        mCurrentAnimationDuration = time;

        // For example, 6000 ms sets the live view and the player to 6000 and the adapter to 3000,
        // from which the adapter derives a 428 ms start delay and 500 ms padding expansion.
        Log.d("setTiming " + mCurrentAnimationDuration);
        if (mLiveView != null) {
            mLiveView.setAnimationDuration(mCurrentAnimationDuration);
        }
        // Updating a live player keeps preview length in step with the animation without waiting
        // for it to be recreated.
        if (mMusicPlayer != null) {
            mMusicPlayer.setPlayTime(mCurrentAnimationDuration);
        }

        // The list animates at half the live view's duration.
        mLiveAdapter.setAnimationDuration(mCurrentAnimationDuration / 2);
    }

    @Override
    public void onTopChange(float topRatio) {
        if (mMusicProviderView != null) {
            // The provider view moves up by the given value, following the top of the pager.
            mMusicProviderView.setTranslationY(-topRatio);
        }
    }
}
