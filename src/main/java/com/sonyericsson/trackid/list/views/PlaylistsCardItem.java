/*
 * Shows one playlist head as a card with cover art, name, artist line and follower count, and
 * opens that playlist when tapped. bindData fills the inflated layout and starts loading the
 * cover. When the image arrives, its dominant color is stored in mColor, which the click listener
 * later hands to the playlist screen along with the head. A tap before the image has loaded passes
 * 0 as the color.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.discover.DiscoverAnalytics;
import com.sonyericsson.trackid.activity.playlist.PlaylistActivity;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.when.When;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.sonyericsson.trackid.widget.TrackIdSquareImageView;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;

/**
 * Class for presenting one Playlist in a chart style card
 */
public class PlaylistsCardItem extends CardView {

    /**
     * Label sent to the discover analytics each time a card is tapped.
     */
    private static final String GA_PLAYLIST_CARD = "PlayListCardItem";

    /**
     * Dominant RGB color of the loaded cover art, shared between the image callback and the click
     * listener; 0 means it is not known yet.
     */
    private int mColor;

    /**
     * Constructor
     * @param context application context
     */
    public PlaylistsCardItem(Context context) {
        super(context);
        // The layout is inflated into this card itself, so the later lookups by id search this
        // view.
        inflate(context, R.layout.grid_card_item, this);
        setRadius(Res.dimen(R.dimen.card_corner_radius));
    }

    /**
     * Sets content for this view
     * @param head the content to be put in the view
     */
    public void bindData(final PlaylistHead head) {
        // A null head leaves the card's earlier content and click handling as they were.
        if (head != null) {
            // Reset here so a reused card never passes on the cover color of an earlier playlist.
            mColor = 0;
            TrackIdSquareImageView imgView = Find.view(this, R.id.list_item_album_art);
            Link imageLink = head.getImageLink();
            imgView.setImageLink(imageLink, new TrackIdNetworkImageView.Listener() {
                @Override
                public void onImageLoaded(TrackIdNetworkImageView imageView) {
                    // The cast assumes the loaded drawable is a BitmapDrawable.
                    Bitmap thumbnailBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    mColor = ColorPicker.getDominantColorRgbInt(thumbnailBitmap);
                }
            });

            TextView title = Find.view(this, R.id.track_title);
            title.setText(head.name != null ? head.name : "");

            TextView artist = Find.view(this, R.id.artist);
            // Every name is followed by the separator, the last one too. For example, ["A", "B"]
            // becomes "A &bull; B &bull; ", and fromHtml turns each entity into a bullet. An empty
            // list gives an empty label.
            StringBuilder artists = new StringBuilder();
            if (head.artists != null) {
                for (String a : head.artists) {
                    artists.append(a);
                    artists.append(" &bull; ");
                }
                artist.setText(Html.fromHtml(artists.toString()));
            } else {
                artist.setText("");
            }

            TextView followers = Find.view(this, R.id.followers_label);
            // Counts of zero or below are hidden, and INVISIBLE rather than GONE keeps the label's
            // space so the card's layout stays the same either way.
            if (head.followers > 0) {
                followers.setVisibility(VISIBLE);
                followers.setText(Res.string(R.string.playlist_followers, head.followers));
            } else {
                followers.setVisibility(INVISIBLE);
            }

            PreviewButton previewButton = Find.view(this, R.id.preview_button);
            // The preview button from the shared item layout is hidden on every bind.
            previewButton.setVisibility(View.GONE);

            Font.setRobotoRegularOn(title);
            Font.setRobotoLightOn(followers, artist);

            When.clicked(this, openPlaylist(head));
        }
    }

    private View.OnClickListener openPlaylist(final PlaylistHead head) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverAnalytics.itemClicked(GA_PLAYLIST_CARD);

                // mColor is read at tap time, so it holds the cover color only if the image has
                // loaded by then. When makeArgs returns null, the tap only logs analytics and
                // nothing opens.
                Bundle bundle = PlaylistActivity.makeArgs(head, mColor);
                if (bundle != null) {
                    BaseActivity.start(getContext(), bundle, PlaylistActivity.class, 1);
                }
            }
        };
    }
}
