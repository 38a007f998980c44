/*
 * Shows a feed tile that invites the user to connect Spotify or Deezer, and removes it once the
 * user connects or dismisses it. The constructor inflates the layout and routes touches through a
 * FeedItemTouchHandler, which maps hits to the provider buttons or the trash bin. While country
 * features are still loading, it also listens for them so updateVisibility can show only the
 * providers on offer. A successful connection or a trash-bin tap calls hide, which marks the tile
 * dismissed in a static flag shared by all instances, shrinks it and tells the adapter to rebuild
 * so includeInFeed can drop it. The country listener is removed when the view leaves the window.
 */
package com.sonyericsson.trackid.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.list.views.trackItemView.FeedItemTouchHandler;
import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.sonyericsson.trackid.musicprovider.spotify.api.SpotifyLoginActivity;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.InstalledMusicProviders;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Marketing view for login into streaming provider(s).
 */
public class StreamingProviderTileView extends FrameLayout {

    /**
     * Cached dismissal state shared by every tile in the process; null means it has not yet been
     * read from Settings. Once hide sets it true, includeInFeed returns false until the process
     * restarts, whether or not the setting was written.
     */
    private static Boolean isDismissedByUser;
    /**
     * Adapter notified after the hide animation so the feed is rebuilt without the tile.
     */
    private BaseAdapter baseAdapter;
    /**
     * Non-null only while registered with CountryFeatureManager; it also keeps the listener from
     * being added twice.
     */
    private CountryFeatureManager.Listener countryFeatureManagerListener;

    /**
     * Standard constructor for programmatic creation.
     *
     * @param context The context.
     * @param baseAdapter for updating
     */
    public StreamingProviderTileView(Context context, BaseAdapter baseAdapter) {
        super(context);

        this.baseAdapter = baseAdapter;

        // Inflating must come before setupTouchHandler, since that method looks up the child views
        // by id.
        inflate(context, R.layout.streaming_provider_tile_list_item, this);
        setupTouchHandler();
        registerCountryFeatureManagerListener();
    }

    /**
     * @return Returns <code>true</code> if the user is not connected to any streaming provider
     *         and hasn't dismissed the tile.
     */
    public static boolean includeInFeed() {
        // Settings is read only on the first call; later calls use the cached value, including one
        // set by hide.
        if (isDismissedByUser == null) {
            isDismissedByUser = Settings.getBool("streaming-provider-tile-dismissed");
        }
        // For example, not dismissed, Spotify not connected and Deezer connected gives false: a
        // connection to either provider removes the tile.
        return !isDismissedByUser && !SpotifyUtils.isUserConnected()
                                  && !DeezerUtils.getInstance().isUserConnected();
    }

    /**
     * Call this to update the visibility of the tile.
     */
    public void updateVisibility() {
        CountryFeatureManager cfm = CountryFeatureManager.getInstance();

        boolean spotifyAvailable = cfm.isSpotifyAvailable();
        boolean deezerAvailable = cfm.isDeezerAvailable();

        View spotify = findViewById(R.id.spotify_button);
        spotify.setVisibility(spotifyAvailable ? VISIBLE : GONE);

        View deezer = findViewById(R.id.deezer_button);
        deezer.setVisibility(deezerAvailable ? VISIBLE : GONE);

        View topView = findViewById(R.id.streaming_provider_top_view);
        // With Spotify available and Deezer not, the Spotify button is visible, the Deezer button
        // is gone and the top view is shown; with neither available the whole top view is hidden.
        boolean streamingAvailable = spotifyAvailable || deezerAvailable;
        if (streamingAvailable) {
            // The height is reset to WRAP_CONTENT so any fixed height left on the layout params is
            // cleared before the view is shown again.
            topView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topView.setVisibility(VISIBLE);
        } else {
            topView.setVisibility(GONE);
        }
        requestLayout();
    }

    private void registerCountryFeatureManagerListener() {
        CountryFeatureManager cfm = CountryFeatureManager.getInstance();

        // Registers only while country data is still loading; if it has already loaded, no
        // listener is added and nothing here calls updateVisibility.
        if (!cfm.isLoaded() && countryFeatureManagerListener == null) {
            countryFeatureManagerListener = new CountryFeatureManager.Listener() {
                @Override
                public void onLoaded() {
                    updateVisibility();
                }
            };
            cfm.addListener(countryFeatureManagerListener);
        }
    }

    private void unregisterCountryFeatureManagerListener() {
        if (countryFeatureManagerListener != null) {
            CountryFeatureManager cfm = CountryFeatureManager.getInstance();
            cfm.removeListener(countryFeatureManagerListener);
            // Cleared so a second unregister call does nothing.
            countryFeatureManagerListener = null;
        }
    }

    private void hide() {
        final View  animationView = findViewById(R.id.streaming_provider_top_view);
        // Set before the animation starts, so includeInFeed already reports false when the adapter
        // is notified at its end.
        isDismissedByUser = true;
        AnimationUtils.shrinkListItem(animationView,
                new AnimationUtils.ListItemAnimationListener() {
            @Override
            public void onAnimationCompleted() {
                animationView.setVisibility(GONE);
                // Rebuilds the list only after the shrink animation finishes, so the tile leaves
                // the feed once it has visibly collapsed.
                baseAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener on detach stops a late onLoaded from updating a view that is no
        // longer shown.
        unregisterCountryFeatureManagerListener();
    }

    private void onSpotifyButtonClicked() {
        if (isOnline()) {
            // When the Spotify app is not installed, its store page is opened instead of the login
            // activity.
            if (InstalledMusicProviders.isSpotifyInstalled()) {
                Intent intent = new Intent(TrackIdApplication.getAppContext(),
                        SpotifyLoginActivity.class);

                ActivityForResultProxy.startActivityForResult(intent,
                        new ActivityForResultProxy.Listener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // The result code is ignored; the connection state alone decides whether
                        // the tile hides. Unlike the trash bin, this path does not write the
                        // dismissed setting.
                        if (SpotifyUtils.isUserConnected()) {
                            hide();
                            ViewUtils.showLongToast(TrackIdApplication.getAppContext(),
                                    R.string.connected_to_spotify);
                        }
                    }
                });
            } else {
                GooglePlay.launch("com.spotify.music");
            }
        } else {
            ViewUtils.showShortToast(TrackIdApplication.getAppContext(),
                    R.string.no_network);
        }
    }

    private void onDeezerButtonClicked() {
        if (isOnline()) {
            // Nothing happens when Deezer is already connected. The cast below requires the view's
            // context to be an Activity.
            if (!DeezerUtils.getInstance().isUserConnected()) {
                DeezerUtils.getInstance()
                        .connectToDeezer(
                                (Activity) getContext(), new DeezerUtils.Listener() {

                            @Override
                            public void onFinish(State state) {
                                if (DeezerUtils.getInstance().isUserConnected()) {
                                    hide();
                                }
                            }

                        });
            }
        } else {
            ViewUtils.showShortToast(TrackIdApplication.getAppContext(),
                    R.string.no_network);
        }
    }

    private boolean isOnline() {
        return NetworkMonitor.getInstance().isOnline();
    }

    private void setupTouchHandler() {
        final View trashBin = findViewById(R.id.feed_item_trash_bin);
        final View innerView = findViewById(R.id.streaming_provider_inner_view);
        final View spotifyView = findViewById(R.id.spotify_button);
        final View deezerView = findViewById(R.id.deezer_button);

        // The touch handler decides which of the given views a tap hit and reports it through this
        // listener; a hit on any view other than the two buttons, such as innerView, does nothing
        // here.
        setOnTouchListener(
                new FeedItemTouchHandler(getContext(),
                        innerView, spotifyView, deezerView, trashBin,
                        new FeedItemTouchHandler.Listener() {
            @Override
            public void onViewClicked(View hitView) {
                if (hitView == spotifyView) {
                    onSpotifyButtonClicked();
                } else if (hitView == deezerView) {
                    onDeezerButtonClicked();
                }
            }

            @Override
            public void onTrashBinClicked() {
                // Persisting the flag keeps the tile out of the feed after a restart, since
                // includeInFeed loads it from Settings while the cache is empty.
                Settings.setBool("streaming-provider-tile-dismissed", true);
                hide();
            }
        }));
    }

}
