/*
 * Home screen activity that hosts the history list fragment and runs audio recognition from its
 * tracking button. Recognition events arrive as local broadcasts in mTrackingReceiver. They are
 * routed to button animation, volume updates, a no-match dialog, a microphone-busy notice or the
 * track details screen. The receiver and the pending-search listener are added in onResume and
 * removed in onPause, while the pending-item identifier listener lives from onCreate to onDestroy.
 * One in-layout notification dialog and a full-screen shadow are shared, and the shadow is dimmed
 * whenever the button animates or that dialog is visible. onResume also gates tracking on the
 * record-audio permission, runs the history migration with this activity as its listener, and
 * checks social logins when online.
 */
package com.sonyericsson.trackid.activity.history;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.activity.TrackIdActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.broadcast.LocalBroadcastReceivers;
import com.sonyericsson.trackid.components.DialogLayout;
import com.sonyericsson.trackid.dbmigration.v3.TrackID3HistoryMigration;
import com.sonyericsson.trackid.dbmigration.v4.HistoryMigration;
import com.sonyericsson.trackid.dbmigration.v4.PendingSearchMigration;
import com.sonyericsson.trackid.dialog.LoginAgainDialogFragment;
import com.sonyericsson.trackid.helpbubbles.HelpBubble;
import com.sonyericsson.trackid.musicprovider.MusicProviderOptionsMenu;
import com.sonyericsson.trackid.pendingsearch.PendingItemIdentifier;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.rating.Rating;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.broadcast.Broadcasts;
import com.sonyericsson.trackid.util.CountryHelper;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.login.AccountHelper;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.GoogleLogin;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserInteraction;

/**
 * Home screen showing the history list.
 */
public class HistoryActivity extends TrackIdActivity implements
        TrackID3HistoryMigration.Listener {

    /**
     * Used as the fragment tag when the login-again dialog is shown.
     */
    private static final String TAG = HistoryActivity.class.getSimpleName();

    /**
     * Duration in ms for fading the background shadow, used for both fade in and fade out.
     */
    private static final int BACKGROUND_DIM_TIME = 450;

    /**
     * Vibration length in ms passed to Vibrator.vibrate when a match arrives.
     */
    private static final int VIBRATOR_TIME = 500;

    private static final String SCREEN_NAME = "Home";

    /**
     * Determines whether or not the application should vibrate when a match is achieved.
     */
    public static boolean vibrateOnMatch = true;

    /**
     * The duration for which we should not allow the same user to react again and instead ignore
     * the user interaction.
     */
    private static final long TRACKING_BUTTON_AVOID_DOUBLE_CLICK_DELAY_MS = 800;

    private static final long DELAY_FOR_SHOWING_MICROPHONE_BUSY_DIALOG_MS = 800;

    /**
     * Created once in setupPendingSearchListener and reused, so onPause removes the same instance
     * that onResume added.
     */
    private PendingSearch.Listener mPendingSearchListener;

    /**
     * The shared pending-search model, kept so notifyUserWithPendingDialog can size the dialog's
     * top margin from its item count.
     */
    private PendingSearch mPendingSearch;

    /**
     * Added in onCreate and removed in onDestroy; it hides the tracking button while pending items
     * are identified and shows it again on reset.
     */
    private PendingItemIdentifier.Listener mPendingItemListener;

    /**
     * Set in onCreate, either newly created or recovered from content_frame, before any listener
     * that uses it is registered.
     */
    private HistoryFragment mFragment;

    /**
     * Looked up lazily on the first match and then kept.
     */
    private Vibrator mVibrator;

    /**
     * Handles every action in Broadcasts.ALL. Each ending outcome (no network, cancel, error, no
     * match, success) calls trackingStopped first, so the button stops and the list is re-enabled
     * before any dialog or new screen follows.
     */
    private BroadcastReceiver mTrackingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.velnenor.acr.ACTION_IDENTIFICATION_START":
                    Log.d("Got an identification start intent.");
                    trackingStarted();
                    break;
                case "com.velnenor.acr.EXTRA_DB":
                    // The level comes from the "dB" extra and falls back to 0.0 when the extra is
                    // absent.
                    float dB  = intent.getFloatExtra("dB", 0.0f);
                    trackingVolumeChanged(dB);
                    break;
                case "com.velnenor.acr.ACTION_NO_NETWORK":
                    Log.d("No network.");
                    trackingStopped();
                    break;
                case "com.velnenor.acr.ACTION_RECOGNITION_CANCELED":
                    Log.d("Tracking canceled by user.");
                    trackingStopped();
                    break;
                case "com.velnenor.acr.ACTION_RECOGNITION_ERROR":
                    Log.e("Error when identifying track.");
                    trackingStopped();
                    // An error is reported as a busy microphone, but microphoneBusy only shows it
                    // when the user has just pressed the tracking button.
                    microphoneBusy();
                    break;
                case "com.velnenor.acr.ACTION_RECOGNITION_NO_MATCH":
                    Log.e("No match.");
                    trackingStopped();
                    noMatch();
                    break;
                case "com.velnenor.acr.ACTION_RECOGNITION_SUCCEED":
                    Log.d("Got an recognition succeeded intent.");
                    trackingStopped();
                    // The result is carried as a Serializable extra under "result". match then
                    // vibrates and opens the track details.
                    TrackingResult data = (TrackingResult) intent.getSerializableExtra(
                            "result");
                    match(data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static method for starting this Activity, so we don't have to
     * remember what to put in the intent.
     *
     * @param activity The Activity from where to start HistoryActivity.
     * @param bundle The Bundle for the activity.
     */
    public static void startActivity(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, HistoryActivity.class);
            // CLEAR_TOP removes any activities above an existing HistoryActivity in the task, so
            // the user returns to it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (bundle != null) {
                // Extras are copied only when a bundle is given; a null bundle just starts the
                // screen.
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            // A fade transition replaces the default activity animation.
            activity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * Special case for going back to HistoryActivity by
     * selecting from some other Activity.
     *
     * @param activity The Activity from where to start HistoryActivity.
     */
    public static void onGoToHomeActivitySelected(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, HistoryActivity.class);
            // Adding SINGLE_TOP lets an existing instance at the top of the task receive the
            // intent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setTitle(R.string.application_name);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second one.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            mFragment = new HistoryFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment)
                    .commit();
        } else {
            mFragment = (HistoryFragment)getFragmentManager().findFragmentById(
                    R.id.content_frame);
        }
        // The click listener is attached on both paths, so the button works whether the fragment
        // is new or restored.
        mFragment.setTrackingButtonListener(new TrackingButtonClickListener());
        Log.d("Time for HistoryActivity.onCreate = "
                + (System.currentTimeMillis() - startTime) + " ms");

        // Registered here rather than in onResume, so the button hide and show callbacks are also
        // received while the activity is paused.
        setupPendingItemsIdentifierListener();

        PendingSearchMigration.getInstance().start();
        HistoryMigration.getInstance().start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and paired with the unregister in onPause.
        registerRecognitionBroadcastReceiver();
        setupPendingSearchListener();

        // With the permission granted, tracking is initialised, the migration starts and any
        // auto-start is honoured. Without it, a permission request is made only if an auto-start
        // was requested and the permission state allows asking on this resume. A refusal clears
        // the auto-start flag, so the request does not repeat on the next resume.
        if (Permissions.check(Permission.RECORD_AUDIO)) {
            Tracking.init();
            initializeHistoryMigration();
            handleTrackingState();
        } else if (Tracking.shouldAutoStart() && permissionsState.checkPermissionsOnResume()) {
            Permissions.request(this, Permission.RECORD_AUDIO, new Permissions.Listener() {
                @Override
                public void onResult(boolean allowed) {
                    if (!allowed) {
                        Tracking.flagAutoStart(false);
                    }
                }
            });
        }

        // The account icon is refreshed here and again in onCreateOptionsMenu, because the menu
        // may be created before or after resume.
        setLoggedInStatusInMenu();
        invalidateOptionsMenu();

        verifyLogin();
        HelpBubble.show(this, Settings.Feature.BUBBLE_NEW_AND_RISING);
        HelpBubble.show(this, Settings.Feature.BUBBLE_SEARCH);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the account item. The icon reflects
     * AccountHelper's logged-in state.
     */
    private void setLoggedInStatusInMenu() {
        if (accountItem != null) {
            if (AccountHelper.isUserLoggedIn()) {
                accountItem.setIcon(R.drawable.profile_logged_in);
            } else {
                accountItem.setIcon(R.drawable.profile_not_logged_in);
            }
        }
    }

    @Override
    protected void onAppInitialized() {
        invalidateOptionsMenu();
    }

    private void initializeHistoryMigration() {
        TrackID3HistoryMigration.getInstance().registerListener(this);
        TrackID3HistoryMigration.getInstance().start();
    }

    /**
     * If tracking is already running when the screen resumes, only the button animation is
     * restarted; otherwise a pending auto-start is considered.
     */
    private void handleTrackingState() {
        if (Tracking.isTracking()) {
            startAnimatingTrackingButton();
        } else {
            startTrackingIfAutoStart();
        }
    }

    /**
     * The auto-start flag is cleared before the double-click check, so the request is used up even
     * when that check refuses to start.
     */
    private void startTrackingIfAutoStart() {
        if (Tracking.shouldAutoStart()) {
            Tracking.flagAutoStart(false);
            if (isUserAllowedToStartTracking()) {
                Tracking.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When tracking was started from the locked screen, the receiver stays registered through
        // the pause so results still reach this activity; onDestroy unregisters it in every case.
        if (!Tracking.startedFromLockedScreen()) {
            LocalBroadcastReceivers.unregister(mTrackingReceiver);
        }

        hideNotificationDialog();
        // Stops the button animation and re-enables the list, so the screen is not left dimmed or
        // locked on return.
        trackingStopped();

        PendingSearchHolder.getInstance().removeListener(mPendingSearchListener);
        TrackID3HistoryMigration.getInstance().unregisterListener(this);
        // The migration progress view is hidden because the listener that updates it was just
        // removed.
        mFragment.hideTrackID3Migration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PendingItemIdentifier.getInstance().removeListener(mPendingItemListener);
        LocalBroadcastReceivers.unregister(mTrackingReceiver);
    }

    /**
     * Asks UserInteraction whether the tracking button may react, using the 800 ms double-click
     * window. The button is null when the fragment has none.
     */
    private boolean isUserAllowedToStartTracking() {
        AnimatedButton trackingButton = getTrackingButton();
        return UserInteraction.getInstance().isAllowedToReact(trackingButton,
                TRACKING_BUTTON_AVOID_DOUBLE_CLICK_DELAY_MS);
    }

    /**
     * True when the tracking button was interacted with inside the same 800 ms window. This limits
     * the microphone-busy dialog to errors that follow a press.
     */
    private boolean hasUserJustInitiatedTracking() {
        AnimatedButton trackingButton = getTrackingButton();
        return UserInteraction.getInstance().hasUserInteracted(trackingButton,
                TRACKING_BUTTON_AVOID_DOUBLE_CLICK_DELAY_MS);
    }

    /**
     * Returns null when no fragment is set, otherwise whatever the fragment reports.
     */
    private AnimatedButton getTrackingButton() {
        AnimatedButton trackingButton = null;
        if (mFragment != null) {
            trackingButton = mFragment.getTrackingButton();
        }
        return trackingButton;
    }

    /**
     * Stored by onCreateOptionsMenu and null until then.
     */
    private MenuItem accountItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        accountItem = menu.findItem(R.id.menu_account_settings);
        createMusicProviderConnectMenu(menu);
        configureSearchMenuIItem(menu);
        configureNotificationMenuItem(menu);
        setLoggedInStatusInMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void configureSearchMenuIItem(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item is shown only where the country feature manager allows text search.
        searchItem.setVisible(CountryFeatureManager.getInstance().isTextSearchAvailable());
    }

    private void configureNotificationMenuItem(Menu menu) {
        // The notification toggle is visible only when the country allows notifications and a
        // non-zero last notification type is stored. Its title then follows NOTIFICATIONS_ENABLE,
        // which defaults to true, so a user who never changed it sees the turn-off title.
        boolean enableInThisCountry = CountryFeatureManager.getInstance().getAllowNotifications();
        MenuItem disallowNotificationsItem = menu.findItem(R.id.menu_allow_notifications);
        int lastNotificationType =
                Settings.getInt(Settings.Feature.NOTIFICATIONS_LAST_NOTIFICATION_TYPE);
        if (enableInThisCountry && lastNotificationType != 0) {
            boolean userAllowNotifications =
                    Settings.getBool(Settings.Feature.NOTIFICATIONS_ENABLE, true);
            disallowNotificationsItem.setTitle(userAllowNotifications ?
                    R.string.menu_item_turn_off_notifications :
                    R.string.menu_item_turn_on_notifications);
        } else {
            disallowNotificationsItem.setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The selected chart country is always cleared. After that only the first matching step
        // runs: cancel an ongoing pending search, cancel tracking, or close the notification
        // dialog. Only when none applies is rating offered and the activity left.
        CountryHelper.setSelectedChartCountry(null);
        boolean cancelledPendingSearch = mFragment.cancelOngoingPendingSearch();
        if (!cancelledPendingSearch) {
            if (Tracking.isTracking()) {
                Tracking.cancel();
            } else if (isNotificationDialogShowing()) {
                hideNotificationDialog();
            } else {
                Rating.startIfAvailable(true);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Set enabled state on the list content.
     *
     * @param enabled true for enabling interaction, false for disabling.
     */
    public void setListInteractionEnabled(boolean enabled) {
        // The null check covers calls made before onCreate has set the fragment.
        if (mFragment != null) {
            mFragment.setListInteractionEnabled(enabled);
        }
    }

    private void createMusicProviderConnectMenu(Menu menu) {
        // addTo may return null, in which case no listener is set. When the provider changes, the
        // list adapter is refreshed so its rows reflect the new state.
        MusicProviderOptionsMenu musicProviderOptionsMenu = MusicProviderOptionsMenu.addTo(menu,
                this);
        if (musicProviderOptionsMenu != null) {
            musicProviderOptionsMenu.setListener(new MusicProviderOptionsMenu.Listener() {
                @Override
                public void onChangedEvent() {
                    mFragment.notifyAdapterDataSetChanged();
                }
            });
        }
    }

    private void setupPendingItemsIdentifierListener() {
        mPendingItemListener = new PendingItemIdentifier.Listener() {
            // The tracking button is hidden while pending items are being identified, and
            // onPendingSearchReset shows it again.
            public void onItemIdentificationStarted() {
                AnimatedButton trackingButton = getTrackingButton();
                if (trackingButton != null) {
                    trackingButton.hide();
                }
            }


            // Completion and network-error events are ignored on this screen.
            public void onIdentificationsCompleted() {
            }
            public void onNoItemProcessedBeforeNetworkError() {
            }

            public void onPendingSearchReset() {
                AnimatedButton trackingButton = getTrackingButton();
                if (trackingButton != null) {
                    trackingButton.show();
                }
            }
        };

        PendingItemIdentifier.getInstance().addListener(mPendingItemListener);
    }

    private void setupPendingSearchListener() {
        Log.d("Setting up listener on the pending items model.");

        // The listener is built only once, so repeated resumes add the same object that onPause
        // removes.
        if (mPendingSearchListener == null) {
            mPendingSearchListener = new PendingSearch.Listener() {
                @Override
                public void onPendingItemCreated() {
                    mFragment.updatePendingItemsView();
                    // A newly created pending item also opens the notification dialog, placed
                    // under the pending view.
                    notifyUserWithPendingDialog();
                }

                @Override
                public void onPendingItemsChanged() {
                    PendingSearch pendingSearchModel = PendingSearchHolder.getInstance();
                    Log.d("Pending search items loaded. Count is " + pendingSearchModel.getCount());
                    // The item count decides visibility: with zero items the pending view is
                    // hidden.
                    if (pendingSearchModel.getCount() > 0) {
                        mFragment.updatePendingItemsView();
                    } else {
                        mFragment.hidePendingItemsView();
                    }
                }
            };
        }

        mPendingSearch = PendingSearchHolder.getInstance();
        mPendingSearch.addListener(mPendingSearchListener);
    }

    /**
     * Called when a match has been found.
     *
     * @param data The tracking result to handle.
     */
    public void match(final TrackingResult data) {
        // The device vibrates before the details screen is launched.
        vibrate();
        launchTrackDetails(data);
    }

    private void vibrate() {
        if (mVibrator == null) {
            mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        }
        // The vibrator may be missing on the device, and the static flag can turn vibration off
        // for every instance.
        if (mVibrator != null && vibrateOnMatch) {
            mVibrator.vibrate(VIBRATOR_TIME);
        }
    }

    private int getTrackingButtonDistanceFromBottom() {
        // Stays 0 when there is no button, and is passed to the dialog as its y position.
        int yPos = 0;

        AnimatedButton trackingButton = getTrackingButton();
        if (trackingButton != null) {
            yPos = trackingButton.getDistanceFromBottomToTopOfButton();
        }

        return yPos;
    }

    private void launchNoMatchFragment() {
        NoMatchDialogFragment noMatchDialogFragment = new NoMatchDialogFragment();
        //Making the fragment look like an activity fullscreen
        noMatchDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        noMatchDialogFragment.show(getFragmentManager(), NoMatchDialogFragment.TAG);
    }

    /**
     * Called when tracking could not find a match.
     */
    public void noMatch() {
        // The no-match dialog is shown only while the activity is active and is neither finishing
        // nor being recreated; otherwise the result is dropped.
        if (!isFinishing() && !isChangingConfigurations()) {
            if (isActive()) {
                launchNoMatchFragment();
            }
        }
    }

    /**
     * Called when tracking has started.
     */
    public void trackingStarted() {
        // The list stays disabled while recording until trackingStopped re-enables it.
        setListInteractionEnabled(false);
        startAnimatingTrackingButton();
    }

    /**
     * Called when tracking has stopped.
     */
    public void trackingStopped() {
        stopAnimateTrackingButton();
        setListInteractionEnabled(true);
    }

    private void startAnimatingTrackingButton() {
        AnimatedButton trackingButton = getTrackingButton();
        // The isAnimating guard means repeated start broadcasts, or a resume while already
        // tracking, neither restart the animation nor fade the shadow again.
        if (trackingButton != null && !trackingButton.isAnimating()) {
            trackingButton.startAnimate();
            dimUndimBackground();
        }
    }

    private void stopAnimateTrackingButton() {
        AnimatedButton trackingButton = getTrackingButton();
        // Stopping only when animating makes repeated trackingStopped calls, from onPause and each
        // outcome, do nothing after the first.
        if (trackingButton != null && trackingButton.isAnimating()) {
            trackingButton.stopAnimate();
            dimUndimBackground();
        }
    }

    /**
     * Called when the volume of the recording changes
     * during tracking.
     *
     * @param volume the current volume
     */
    public void trackingVolumeChanged(float volume) {

        AnimatedButton trackingButton = getTrackingButton();
        if (trackingButton != null) {
            trackingButton.updateVolume(volume);
        }
    }

    /**
     * Called when the microphone is busy.
     */
    public void microphoneBusy() {
        // The dialog's y position comes from the button's distance to the bottom, so it is placed
        // relative to the button.
        if (hasUserJustInitiatedTracking()) {
            int yPos = getTrackingButtonDistanceFromBottom();
            notifyUserWithDialog(R.string.microphone_busy_title, R.string.microphone_busy, yPos);
        }
    }

    private int getTopMargin(PendingSearch listSearch) {
        int topMargin = 0;
        // With exactly one pending item the margin is the identify-anyway tooltip height minus 1,
        // for example 120 px gives 119. Otherwise it is the pending-items view height. It stays 0
        // if the view is not in the layout.
        if (listSearch.getCount() == 1) {
            View pendingSearchView = findViewById(R.id.offline_identify_anyway_tooltip);
            if (pendingSearchView != null) {
                //the tooltip will sit on top of the list
                topMargin = pendingSearchView.getHeight() - 1;
            }
        } else {
            View pendingSearchView = findViewById(R.id.pending_items_to_identify);
            if (pendingSearchView != null) {
                topMargin = pendingSearchView.getHeight();
            }
        }
        return topMargin;
    }

    private void launchTrackDetails(final TrackingResult data) {
        if (!isFinishing()) {
            // The arguments carry the result's id, title, artist and album name, plus MATCH set to
            // true. Nothing is launched if the activity is finishing.
            Bundle args = TrackDetailsArgs.make(data.getIxdavanId(), data.getTitle(),
                    data.getArtist(), data.getAlbumName());
            args.putBoolean("MATCH", true);
            TrackDetailsActivity.startActivity(HistoryActivity.this, args);
        }
    }

    private void dimUndimBackground() {
        View fullScreenShadowImageView = Find.view(this, R.id.backgroundShadow);
        AnimatedButton trackingButton = getTrackingButton();
        // The shadow fades in while the button animates or the notification dialog is visible, and
        // fades out only when neither holds. It is therefore called on both animation changes and
        // dialog visibility changes.
        if (trackingButton.isAnimating() || isNotificationDialogShowing()) {
            ViewUtils.fadeInView(fullScreenShadowImageView, BACKGROUND_DIM_TIME);
        } else {
            ViewUtils.fadeOutView(fullScreenShadowImageView, BACKGROUND_DIM_TIME);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // Any menu item selection should just close the notifications dialog.
            hideNotificationDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isNotificationDialogShowing() {
        DialogLayout notificationDialog = getNotificationDialog();
        // If there is no dialog in view, there's definitely no shown dialog.
        return notificationDialog != null && notificationDialog.getVisibility() == View.VISIBLE;
    }

    private DialogLayout getNotificationDialog() {
        return Find.view(this, R.id.notification_dialog_layout);
    }

    protected void hideNotificationDialog() {
        // Does nothing when the dialog is not in the layout or is already hidden.
        DialogLayout notificationDialog = getNotificationDialog();
        if (notificationDialog != null) {
            if (notificationDialog.getVisibility() == View.VISIBLE) {
                notificationDialog.setVisibility(View.GONE);
            }
        }
    }

    protected void notifyUserWithDialog(int titleResId, int descriptionResId, int trackingButtonY) {
        // Shows the dialog with no top margin.
        notifyUserWithDialog(titleResId, descriptionResId, trackingButtonY, 0);
    }

    protected void notifyUserWithPendingDialog() {
        // The top margin depends on the pending item count, as computed by getTopMargin.
        int topMargin = getTopMargin(mPendingSearch);
        // Passes -1 for the title and the y position, together with the pending-search description
        // and the computed margin.
        notifyUserWithDialog(-1, R.string.pending_search_identify_on_network, -1, topMargin);
    }

    private void notifyUserWithDialog(int titleId, int descriptionId, int yPos,
            int topMargin) {
        DialogLayout notificationDialog = getNotificationDialog();
        if (notificationDialog != null) {
            // The visibility listener is set on every show, so the background dim follows the
            // dialog as it is shown or hidden.
            notificationDialog.setVisibilityListener(new DialogLayout.VisibilityListener() {
                @Override
                public void onVisibilityChanged() {
                    dimUndimBackground();
                }
            });
            notificationDialog.showDialog(titleId, descriptionId, yPos, topMargin);
        }
    }

    @Override
    public void migrationStarted(int numberOfItemsToMigrate) {

        // The fragment shows migration progress sized by the item count.
        mFragment.showTrackID3Migration(numberOfItemsToMigrate);
    }

    @Override
    public void migrationDone(int itemsRestored) {

        mFragment.hideTrackID3Migration();

        // A centred long toast shows the restored count, formatted into the string, only when at
        // least one item was restored.
        if (itemsRestored > 0) {
            Toast toast = Toast
                    .makeText(TrackIdApplication.getAppContext(),
                            getResources().getString(R.string.history_restored_popup,
                                    itemsRestored), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0,
                    0);
            toast.show();
        }
    }

    @Override
    public void itemMigrated(int itemNumber, int numberOfItemsToMigrate) {

        // Each migrated item updates the fragment's progress with its number and the total.
        mFragment.updateTrackID3Migration(itemNumber, numberOfItemsToMigrate);
    }

    /**
     * A click listener for the tracking button. When clicked, it will cause either
     * tracking to be canceled or started depending on the current state.
     */
    private class TrackingButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any press first closes the notification dialog. While tracking, a press always
            // cancels, without the double-click check. Starting needs a button and that check to
            // pass; without record-audio permission a request is made, and tracking starts only if
            // it is granted.
            hideNotificationDialog();
            AnimatedButton trackingButton = getTrackingButton();
            if (Tracking.isTracking()) {
                Log.d("Canceling recognition due to button being pressed.");

                Tracking.cancel();

            } else if (trackingButton != null && isUserAllowedToStartTracking()) {
                Log.d("Starting recognition due to button being pressed.");

                if (!Permissions.check(Permission.RECORD_AUDIO)) {
                    Permissions.request(HistoryActivity.this, Permission.RECORD_AUDIO,
                            new Permissions.Listener() {
                                @Override
                                public void onResult(boolean allowed) {
                                    if (allowed) {
                                        Tracking.start();
                                    }
                                }
                            });
                } else {
                    Tracking.start();
                }
            } else {
                Log.d("Interaction will be ignored due to not being allowed to react.");
            }
        }
    }

    private void verifyLogin() {
        // Logins are checked only while the activity is active and the network monitor reports it
        // is online.
        if (isActive() && NetworkMonitor.getInstance().isOnline()) {
            verifyFacebookLogin();
            verifyGoogleLogin();
        }
    }

    private void verifyGoogleLogin() {
        // Verification runs only for an existing Google login, and a failed result triggers the
        // login-again dialog.
        if (GoogleLogin.isLoggedIn()) {
            GoogleLogin.verifyLogin(new GoogleLogin.Listener() {
                @Override
                public void onLoginComplete(boolean loginSucceeded) {
                    if (!loginSucceeded) {
                        silentLoggedInFailed();
                    }
                }
            });
        }
    }

    private void verifyFacebookLogin() {
        if (FacebookLogin.isLoggedIn()) {
            FacebookLogin.verifyFacebookLogin(new FacebookLogin.Listener() {
                @Override
                public Activity getActivity() {
                    // The login flow gets null instead of this activity when it is no longer
                    // active.
                    return isActive() ? HistoryActivity.this : null;
                }

                @Override
                public void showLoginFailedDialog() {
                    silentLoggedInFailed();
                }
            });
        }
    }

    private void silentLoggedInFailed() {
        // The login-again dialog and the icon refresh happen only while active, since the dialog
        // is shown through this activity's fragment manager.
        if (isActive()) {
            LoginAgainDialogFragment.newInstance().show(getFragmentManager(), TAG);
            setLoggedInStatusInMenu();
        }
    }

    private void registerRecognitionBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The filter takes every action in Broadcasts.ALL; actions the receiver's switch does not
        // name fall through to its default branch.
        for (String action : Broadcasts.ALL) {
            intentFilter.addAction(action);
        }
        LocalBroadcastReceivers.register(mTrackingReceiver, intentFilter);
    }
}
