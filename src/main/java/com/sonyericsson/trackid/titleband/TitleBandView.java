/*
 * Renders a band holding a title and an artist line, plus a bookmark button for tracks.
 * configureTrack, configureAlbum or configureArtist fills mTitle, mArtistName and the model
 * fields. For an album or artist, a null model falls back to the hosting Activity's intent extras.
 * Private setters then write these values into the inflated layout. For a loaded track with an
 * artist link, the band's root opens the artist info screen and tints lighter while pressed. The
 * bookmark button adds a history item unless getIxdavanId already finds one, and sends an
 * analytics event either way.
 */
package com.sonyericsson.trackid.titleband;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.artist.ArtistInfoActivity;
import com.sonyericsson.trackid.activity.artist.ArtistInfoArgs;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.LocationAnalytics;
import com.sonyericsson.trackid.location.LocationMonitor;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

/**
 * Covers the Track Title, Track Artist and Bookmark button.
 */
public class TitleBandView extends FrameLayout {

    private String mTitle;
    private String mArtistName;
    private Track mTrack;
    private Album mAlbum;
    private Artist mArtist;
    /**
     * Fetched once when the view is constructed and used for both the duplicate lookup and the
     * insertion.
     */
    private final History mHistory = HistoryHolder.getHistory();
    /**
     * Boxed so that "no colour" can be represented; the touch listener and the artist info screen
     * both use it.
     */
    private Integer mDominantColor = null;

    public TitleBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so each Find.view call searches these children.
        inflate(context, R.layout.title_band, this);
    }

    /**
     * Call in order to configure the view for displaying the track.
     * @param track Track to display.
     * @param dominantColor dominant color is used for changing background color of view on touch
     * @param isTrackLoaded is track object loaded
     */
    public void configureTrack(Track track, Integer dominantColor, boolean isTrackLoaded) {
        // track must not be null, as its fields are read at once.
        mTitle = track.trackTitle;
        mArtistName = track.artist;
        mTrack = track;
        mDominantColor = dominantColor;

        // A missing "artist" link leaves setArtistClickArea without a click target.
        Link link = track.getLinkWithRel("artist");
        setTitle(false);
        setArtistName();
        setArtistClickArea(link, isTrackLoaded);
        setupAddToCollection(isTrackLoaded);
    }

    /**
     * Call in order to configure the view for displaying the album.
     * @param album Album to display. Can be null.
     */
    public void configureAlbum(Album album) {
        if (album != null) {
            mTitle = album.album;
            mArtistName = album.artist;
        } else if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("key_album");
            mArtistName = getIntent().getStringExtra("key_artist");
        }
        // The album is stored even when it is null, so getIxdavanId then falls through to the
        // other sources.
        mAlbum = album;
        setTitle(false);
        setArtistName();
    }

    /**
     * Call in order to configure the view for displaying the artist.
     * @param artist Artist to display. Can be null.
     */
    public void configureArtist(Artist artist) {
        if (artist != null) {
            // Only the title is set for an artist; the artist line is left untouched.
            mTitle = artist.artist;
        } else if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("key_artist");
        }
        mArtist = artist;
        setTitle(true);
    }

    private void setTitle(boolean centered) {
        // An empty title leaves the title view exactly as the layout or an earlier call left it.
        if (!TextUtils.isEmpty(mTitle)) {
            final TextView titleView = Find.view(this, R.id.title_band_title);

            Font.setRobotoLightOn(titleView);
            titleView.setText(mTitle);
            // Selects the view after 2000 ms; a TextView with marquee ellipsizing scrolls only
            // while it is selected.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleView.setSelected(true);
                }
            }, 2000);

            if (centered) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // setMargins takes pixels, so these values are applied as raw pixels rather than
                // dp.
                lp.setMargins(16, 8, 16, 8);
                titleView.setLayoutParams(lp);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     *  Configure the click area for the artist name,
     *  which starts the Artist Information Screen.
     */
    private void setArtistClickArea(Link link, boolean isTrackLoaded) {
        // For a track that is not loaded, no icon, click or touch handling is added.
        if (isTrackLoaded) {
            if (TextUtils.isEmpty(mArtistName)) {
                Log.d("Artist click area not set due missing artist name or Track object is null");
                return;
            }

            TextView artistView = Find.view(this, R.id.title_band_artist);
            ImageView artistLink = Find.view(this, R.id.title_band_artist_link_icon);

            // When both views are found but the link is null, nothing is wired and nothing is
            // logged.
            if (artistView != null && artistLink != null) {
                final View trackDetailsClickArea = Find.view(this, R.id.title_band_root);

                if (link != null) {
                    ViewUtils.setVisible(artistLink);
                    ViewUtils.fadeInView(artistLink);

                    // The whole root area, not just the artist text, starts the artist screen.
                    When.clicked(trackDetailsClickArea, startArtistDetails(link));

                    // The touch listener only tints the background; the click listener still
                    // handles the tap.
                    When.touched(trackDetailsClickArea, setTrackDetailsAreaBackgroundColor(trackDetailsClickArea));

                    When.layoutChanged(trackDetailsClickArea, changeArtistLinkScale(artistLink, artistView));
                }
            } else {
                Log.d("Artist link icon wll not be visible, the artistView or the artistLink are null");
            }
        }
    }

    private void setArtistName() {
        TextView artistView = Find.view(this, R.id.title_band_artist);

        if (artistView != null && !TextUtils.isEmpty(mArtistName)) {
            Font.setRobotoLightOn(artistView);
            // The name is formatted through a string resource rather than shown as is.
            artistView.setText(getResources().getString(R.string.artist_name, mArtistName));
            artistView.setSelected(true);

            ViewUtils.setVisible(artistView);
        }
    }

    private void setupAddToCollection(boolean isTrackLoaded) {
        if (isTrackLoaded) {
            // The bookmark button is revealed and wired only for a loaded track.
            ImageView addToButton = Find.view(this, R.id.title_band_add_to_collection);
            ViewUtils.setVisible(addToButton);
            ViewUtils.fadeInView(addToButton);
            When.clicked(addToButton, addToCollection());
            When.longClicked(addToButton, showHint());
        }
    }

    private View.OnClickListener addToCollection() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Duplicates are detected by getIxdavanId, while the new item is built from
                // mTrack's fields.
                boolean alreadyInHistory = mHistory.get(getIxdavanId()) != null;
                if (!alreadyInHistory) {
                    // This listener is attached only from configureTrack, after mTrack has been
                    // set, so mTrack is non-null here.
                    HistoryItem item = new HistoryItem(System.currentTimeMillis(), mTrack.ixdavanId, mTrack.trackTitle, mTrack.artist, mTrack.album);
                    item.setAction(HistoryItem.Action.MARK);

                    addLocationData(item);
                    mHistory.add(item);
                    ViewUtils.showShortToast(getActivity(), Res.string(R.string.bookmark_toast_added_to_history));
                } else {
                    ViewUtils.showShortToast(getActivity(), Res.string(R.string.bookmark_toast_already_in_history));
                }
                // Sent in both branches, labelled as a duplicate or as added.
                trackAddToAnalytics(alreadyInHistory);
            }

            private void addLocationData(HistoryItem item) {
                Location location = LocationMonitor.getInstance().getLocation();
                // A missing location is reported only when location permission is granted. The
                // item still receives the location, even when it is null.
                if (location == null && Permissions.check(Permission.LOCATION)) {
                    LocationAnalytics.trackLocationMissingOnBookmark();
                }
                item.setLocationData(location);
            }
        };
    }

    private View.OnLongClickListener showHint() {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ViewUtils.showLongToast(getContext(), getResources().getString(R.string.bookmark_toast_add));
                // Returning true consumes the long press, so the click listener does not also add
                // the item.
                return true;
            }
        };
    }

    private static void trackAddToAnalytics(boolean alreadyInHistory) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // Recorded at 100% sampling, so every tap is sent.
        tracker.trackEvent("TRACK ACTIONS", "ADD TO", (alreadyInHistory) ?
                "DUPLICATE" : "ADDED", SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Tries the track, then the artist, then the album, and returns null when none is set.
     */
    private String getIxdavanId() {
        String ixdavanId = null;
        if (mTrack != null) {
            ixdavanId = mTrack.ixdavanId;
        } else if (mArtist != null) {
            ixdavanId = mArtist.id;
        } else if (mAlbum != null) {
            ixdavanId = mAlbum.id;
        }
        return ixdavanId;
    }

    private View.OnClickListener startArtistDetails(final Link link) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the link's href, the track's artist name and the dominant colour, and
                // starts the activity with request code 1.
                Bundle args = ArtistInfoArgs.make(link.href, mTrack.artist, mDominantColor);
                BaseActivity.start(getActivity(), args, ArtistInfoActivity.class, 1);
            }
        };
    }

    private View.OnTouchListener setTrackDetailsAreaBackgroundColor(final View trackDetailsClickArea) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Lightens the background on press and restores the dominant colour on up,
                        // cancel or outside.
                        trackDetailsClickArea.setBackgroundColor(getDominantColorLighter());
                        break;
                    case MotionEvent.ACTION_UP:
                        trackDetailsClickArea.setBackgroundColor(mDominantColor);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        trackDetailsClickArea.setBackgroundColor(mDominantColor);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        trackDetailsClickArea.setBackgroundColor(mDominantColor);
                        break;
                }
                // Returning false leaves the event unconsumed, so click handling on the same view
                // still runs.
                return false;
            }
        };
    }

    private View.OnLayoutChangeListener changeArtistLinkScale(final View artistLink, final View artistView) {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Mirrors the icon horizontally when it sits to the left of the artist text;
                // nothing here sets the scale back to 1.
                if (artistLink.getX() < artistView.getX()) {
                    artistLink.setScaleX(-1);
                }
            }
        };
    }

    private int getDominantColorLighter() {
        // Passes 0.1 as the amount by which ColorOffset.lighter lightens the dominant colour.
        return ColorOffset.lighter(mDominantColor, 0.1);
    }

    private Activity getActivity() {
        // Casts the view's Context directly, so this throws ClassCastException unless the view was
        // inflated with an Activity context.
        return (Activity)getContext();
    }

    private Intent getIntent() {
        // Supplies the "key_album" and "key_artist" extras that configureAlbum and configureArtist
        // read when their model is null.
        return getActivity().getIntent();
    }
}
