/*
 * Adds a preview play button to the track row. showPreview hides the preview container and clears
 * the button, then preparePreviewButton activates the button with the bound track's preview URL
 * from the chosen provider. The container is shown only when that URL is non-empty. A click on the
 * container toggles the shared player between pause and play for that URL. It reads the inherited
 * track, so a track must be bound first.
 */
package com.sonyericsson.trackid.components.trackItemView;

import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicstream.PreviewButton;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.Log;

/**
 * An extension of {@link TrackItemView} with extra play preview functionality.
 */
public class PlayPreviewTrackItemView extends TrackItemView {

    /**
     * Constructor.
     * @param context The context to use.
     */
    public PlayPreviewTrackItemView(final Context context) {
        super(context);
    }

    /**
     * Show preview.
     */
    public void showPreview() {
        final View previewContainer = Find.view(this, R.id.list_item_preview_button);
        previewContainer.setVisibility(GONE);

        // The same button is looked up again from the row in preparePreviewButton.
        final PreviewButton previewButton = Find.view(previewContainer, R.id.preview_button);
        previewButton.clear();

        preparePreviewButton();
    }

    private void preparePreviewButton() {
        final PreviewButton previewButton = Find.view(this, R.id.preview_button);

        final View previewContainer = Find.view(this, R.id.list_item_preview_button);
        final String providerName = MusicProvider.getPreviewProvider(track);
        final String url = track.getMusicPreviewHref(providerName);

        previewButton.activate(url, providerName);
        // With a null or empty URL the container stays hidden from showPreview.
        if (!TextUtils.isEmpty(url)) {
            previewContainer.setVisibility(View.VISIBLE);
        }

        // The listener keeps the URL from this bind; a later showPreview replaces it.
        previewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MusicStreamPlayer player = MusicStreamPlayer.getInstance();
                if (player.isPlaying(url)) {
                    player.pause(url);
                } else {
                    Log.d("release tracking if tracking and start preview");
                    // As the log line says, any running tracking is released before preview
                    // playback starts.
                    Tracking.release();
                    player.play(url);
                }
            }
        });
    }

}
