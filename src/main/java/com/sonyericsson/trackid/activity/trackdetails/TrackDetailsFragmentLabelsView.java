/*
 * Fills the album, release year, record label, genre and, for history entries, the found time and
 * place on the track details screen, and wires clicks that open the album page or a maps view.
 * configureLabels is the entry point: it stores the dominant color and the preloaded flag first,
 * because later steps read them, then fills each field in turn. Album, year and genre go through
 * textFieldNeedsUpdate, which compares the track's value with a string extra of the hosting
 * activity's intent. The label is set whenever it is non-empty. The found section is driven
 * entirely by a serialized history item in that same intent.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.album.AlbumActivity;
import com.sonyericsson.trackid.activity.album.AlbumArgs;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.GeoCoding;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

import java.io.Serializable;

/**
 * Sets the labels in the track details view.
 */
public class TrackDetailsFragmentLabelsView extends FrameLayout {

    /**
     * Read by textFieldNeedsUpdate; when false, any intent value for a field forces that field to
     * be rewritten from the track.
     */
    private boolean mInitializedWithPreloadedTrack;
    /**
     * May be null; kept only so the album click can hand it to the album page.
     */
    private Integer mDominantColor;

    /**
     * Inflates the XML layout.
     * @param context the context which is needed to inflate the xml
     * @param attrs the AttributeSet that is calling the constructor
     */
    public TrackDetailsFragmentLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the Find lookups below search the inflated children.
        inflate(context, R.layout.track_details_fragment_labels, this);
    }

    /**
     * Initialize values and set up the correct labels.
     * @param track the track object to fetch data from
     * @param dominantColor the color of the background image
     * @param initializedWithPreloadedTrack indicates if the page
     * was initialized with data from the track history
     */
    public void configureLabels(Track track, Integer dominantColor, boolean initializedWithPreloadedTrack) {
        // Both fields must be set before the update calls below, since textFieldNeedsUpdate and
        // the album click listener read them.
        mDominantColor = dominantColor;
        mInitializedWithPreloadedTrack = initializedWithPreloadedTrack;
        setTrackAlbum(track);
        updateReleaseYear(track.releaseYear);
        updateLabel(track.label);
        updateGenre(track.genre);
        updateLocation();
    }

    private void setTrackAlbum(Track track) {
        // The album row becomes clickable only when the track carries a link with rel album;
        // otherwise only the album text is set.
        Link albumLink = track.getLinkWithRel("album");
        TextView albumView = Find.view(this, R.id.track_details_album);
        Font.setRobotoLightOn(albumView);
        updateAlbum(track.album);
        if (albumLink != null) {
            RelativeLayout albumLayout = Find.view(this, R.id.track_details_album_layout);
            ImageView albumLinkView = Find.view(this, R.id.track_details_album_link);
            setAlbumClickArea(albumLayout, track.album, track.artist, albumLinkView, albumLink);
            setAlbumClickPressedState(albumView, albumLayout, albumLinkView);
        }
    }

    private void setAlbumClickArea(RelativeLayout albumLayout, String album, String artist, ImageView albumLinkView,
            Link albumLink) {
        // Making the row clickable and showing the link icon happen together, so the icon appears
        // only where a tap does something.
        albumLayout.setClickable(true);
        albumLinkView.setVisibility(View.VISIBLE);
        When.clicked(albumLayout, startAlbumDetails(album, artist, albumLink));
    }

    private View.OnClickListener startAlbumDetails(final String album, final String artist, final Link albumLink) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The art link is read from the intent at click time, not when the listener is
                // built, and may be absent; the album href comes from the captured link.
                Link intentImageLink = getIntent().getParcelableExtra("url-album-art-key");
                Bundle args = AlbumArgs.make(album, artist, albumLink.href, intentImageLink, mDominantColor);
                BaseActivity.start(getActivity(), args, AlbumActivity.class, 1);
            }
        };
    }

    private void setAlbumClickPressedState(final TextView album, final RelativeLayout albumLayout,
            final ImageView albumLinkView) {
        // This listener only recolors the album text and icon for a pressed look; the click itself
        // is handled by the listener set in setAlbumClickArea.
        albumLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        album.setTextColor(Color.BLACK);
                        albumLinkView.setColorFilter(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Release, cancel and outside all restore the resource color and clear the
                        // icon tint, so the row does not stay black after a drag away.
                        album.setTextColor(Res.color(R.color.black_transparent_background_dark_color));
                        albumLinkView.setColorFilter(null);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the row still receives the click
                // that opens the album page.
                return false;
            }
        });
    }

    private void updateAlbum(String album) {
        if (textFieldNeedsUpdate(album, "key_album")) {
            updateText(R.id.track_details_album, album);
        }
    }

    private void updateReleaseYear(String releaseYear) {
        if (textFieldNeedsUpdate(releaseYear, "key_album_year")) {
            updateText(R.id.track_details_released, releaseYear);
        }
    }

    private void updateLabel(String label) {
        // Unlike album, year and genre, the label ignores the intent and is written whenever the
        // track has a non-empty value.
        if (!TextUtils.isEmpty(label)) {
            updateText(R.id.track_details_label, label);
        }
    }

    private void updateGenre(String genre) {
        if (textFieldNeedsUpdate(genre, "key_genre")) {
            updateText(R.id.track_details_genre, genre);
        }
    }

    /**
     * Every field is written through this helper, so each text view gets the Roboto Light font
     * before its text.
     */
    private void updateText(int labelTextViewId, String text) {
        TextView labelTextView = Find.view(this, labelTextViewId);
        Font.setRobotoLightOn(labelTextView);
        ViewUtils.setTextViewText(labelTextView, text);
    }

    private void updateLocation() {
        Serializable serializable = getIntent().getSerializableExtra("HISTORY_ITEM");
        // Without a history item in the intent, the found container keeps its layout visibility
        // and nothing below runs.
        if (serializable != null) {
            final HistoryItem historyItem = (HistoryItem)serializable;
            LinearLayout foundContainer = Find.view(this, R.id.track_details_found_container);
            foundContainer.setVisibility(View.VISIBLE);

            String timestamp = ViewUtils.getFormattedTimestamp(historyItem.getTimeStampMs());
            updateText(R.id.track_details_timestamp, timestamp);
            // A location accuracy of zero or less skips the place line and the maps link, leaving
            // only the timestamp.
            if (historyItem.getLocationAccuracy() > 0) {
                String location = historyItem.getGeoLocationCity();
                if (TextUtils.isEmpty(location)) {
                    // With no cached city, a reverse geo lookup starts and the coordinates are
                    // shown until its listener writes the resolved city into the same text view.
                    GeoCoding.reversedGeoLookup(historyItem, new GeoCoding.Listener() {

                        @Override
                        public void onResolved() {
                            String city = historyItem.getGeoLocationCity();
                            updateText(R.id.track_details_location, city);
                        }
                    });
                    location = getCoordinatesRepresentation(historyItem);
                }
                updateText(R.id.track_details_location, location);
                setLocationLink(historyItem);
            }
        }
    }

    private String getCoordinatesRepresentation(HistoryItem historyItem) {
        String lat = String.valueOf(historyItem.getLatitude());
        String lon = String.valueOf(historyItem.getLongitude());
        // Truncates each coordinate's decimal string to six characters instead of rounding it,
        // with the sign and point counted. For example, 55.70583 and 13.19132 become
        // (55.705,13.191), and -12.3456 becomes -12.34.
        lat = lat.substring(0, Math.min(lat.length(), 6));
        lon = lon.substring(0, Math.min(lon.length(), 6));
        return "(" + lat + "," + lon + ")";
    }

    private void setLocationLink(final HistoryItem historyItem) {
        ImageView locationLink = Find.view(this, R.id.track_details_location_link);
        locationLink.setVisibility(View.VISIBLE);
        LinearLayout locationLayout = Find.view(this, R.id.track_details_found_container);
        // The tap target is the whole found container, the same layout that holds the timestamp.
        When.clicked(locationLayout, openInMaps(historyItem));
    }

    private View.OnClickListener openInMaps(final HistoryItem historyItem) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The query joins the raw latitude and longitude, not the truncated text shown on
                // screen.
                String uri = "http://maps.google.com/maps?q=" + historyItem.getLatitude()
                        + "," + historyItem.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                getActivity().startActivity(intent);
            }
        };
    }

    /**
     * Check if a field should be updated with the given value.
     * @param currentValue value of the field which is about to be updated to
     * @param intentKey the key to look for in the intent
     * @return true if the track was not preloaded and the intent holds a value for the key,
     * or if the given value is set and differs from the value in the intent.
     */
    private boolean textFieldNeedsUpdate(String currentValue, String intentKey) {
        boolean updateNeeded = false;
        String intentValue = getIntent().getStringExtra(intentKey);
        // Example: if the page was not preloaded and the intent holds any string, even one equal
        // to the track's, the field is rewritten.
        if (!mInitializedWithPreloadedTrack && intentValue != null) {
            updateNeeded = true;
        } else if (currentValue != null && !currentValue.equals(intentValue)) {
            updateNeeded = true;
        }
        return updateNeeded;
    }

    private Activity getActivity() {
        // Assumes the view was inflated with an Activity as its context; any other context makes
        // this cast throw ClassCastException, and every intent read here goes through it.
        return (Activity)getContext();
    }

    private Intent getIntent() {
        return getActivity().getIntent();
    }

}
