/*
 * Builds and shows the watch's song-result notification. It also holds the message paths, extra
 * keys, colors and action strings that the watch services share. A result first arrives as JSON
 * bytes and creates a new notification. It may later arrive as a DataMap with album art, which
 * only updates that notification while it is still visible. Both paths meet in
 * buildAndSendNotification. That method takes the notification id from the result id, checks
 * visibility against the id last stored in default SharedPreferences, and styles the title and
 * text with spans. It attaches play, open and dismiss PendingIntents aimed at
 * BrooksWatchSenderService. Loading album art blocks on a Google API connection and must run off
 * the UI thread.
 */
package com.velnenor.trackid.brooks.Utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.sonyericsson.trackid.R;
import com.velnenor.trackid.brooks.service.BrooksWatchSenderService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BrooksWatchUtils {
    
    private static final String TAG = BrooksWatchUtils.class.getSimpleName();
    
    // Message ids for the Data Layer
    public static final String STOP_RECORDING_MSG_ID = "/stop-recording";
    /**
     * These paths name Data Layer messages; the services on each side must use the same strings.
     */
    public static final String START_RECORDING_MSG_ID = "/start-recording";
    public static final String RELEASE_RECORDER_MSG_ID = "/release-recorder";
    public static final String STOP_MUSIC_RECOGNITION_MSG_ID = "/stop-music-rec";
    public static final String START_MUSIC_RECOGNITION_MSG_ID = "/start-music-rec";
    public static final String STOP_SENDING_MESSAGES_MSG_ID = "/stop-sending-messages";
    
    public static final String AUDIO_SAMPLE_MMSG_ID = "/audio-sample";
    public static final String NO_NETWORK_MSG_ID = "/no-network";
    public static final String NOT_INITIALIZED_MSG_ID = "/not-initialized";
    public static final String ERROR_MATCHING_MSG_ID = "/error-matching";
    public static final String NO_MATCH_MSG_ID = "/no-match";
    
    /**
     * The key names below serve as JSON keys, DataMap keys and Intent extra keys alike, so a
     * sender and these readers must agree on them.
     */
    public static final String MATCH_SUCCESS_MSG_ID = "/match-success";
    public static final String TITLE_EXTRA = "title_extra";
    public static final String ARTIST_NAME_EXTRA = "artist_name_extra";
    public static final String ALBUM_NAME_EXTRA = "album_name_extra";
    public static final String ALBUM_ART_MSG_ID = "/album-art";
    public static final String ALBUM_ART_EXTRA = "album_art_extra";
    public static final String MUSIC_UNLIMITED_AVAILABLE_EXTRA = "music_unlimited_available_extra";
    public static final String MUSIC_UNLIMITED_ID_EXTRA = "music_unlimited_extra";
    public static final String RESULT_ID_EXTRA = "result_id_extra";
    public static final String VIEW_ON_PHONE_MSG_ID = "/view-on-phone";
    public static final String PLAY_ON_PHONE_MSG_ID = "/play-on-phone";
    public static final String AUDIO_SAMPLE_EXTRA = "audio_sample_extra";
    public static final String NOTIFICATION_ID_EXTRA = "notification_id_extra";
    public static final String NOTIFICATION_ID_KEY = "notification_id_key";
    /**
     * Action of the delete intent attached to each result notification; it carries the
     * notification id in NOTIFICATION_ID_EXTRA.
     */
    public static final String NOTIFICATION_DISMISSED = "com.velnenor.trackid.brooks.NOTIFICATION_DISMISSED";
    // Default for the stored notification id, meaning no result notification is still visible
    public static final int NOTIFICATION_DISMISSED_VALUE = 9999;
    
    // Other utils
    public static final String CHARSET = "UTF-8";
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    /**
     * Passed to blockingConnect together with TimeUnit.SECONDS in loadBitmapFromAsset.
     */
    public static final int MAX_CONNECTION_TIME = 15; // seconds
    
    // Other Colors
    public static final int ARTIST_NAME_COLOR = 0xff4c4c4c;
    /**
     * Like ARTIST_NAME_COLOR these are ARGB ints with alpha 0xff, fully opaque, and are applied
     * through ForegroundColorSpan.
     */
    public static final int ALBUM_NAME_COLOR = 0xffa2a2a2;
    public static final int TITLE_COLOR = 0xffaf1ed2;
    
    // Actions
    public static final String PLAY_ON_PHONE = "com.velnenor.trackid.brooks.PLAY_ON_PHONE";
    /**
     * Actions of the play and open intents sent to BrooksWatchSenderService.
     */
    public static final String VIEW_ON_PHONE = "com.velnenor.trackid.brooks.VIEW_ON_PHONE";
    
    // Other
    public static final int DEFAULT_NOTIFICATION_ID = 1001;
    
    /**
     * Helper method to create and show a result notification from a received message.
     *
     * @param json containing song title, artist name, album name and result ids.
     */
    public static void createResultNotification(Context ctx,
            byte[] json) {
        // Each field keeps its null or false default when its key is missing, so a partial result
        // still yields a notification.
        JSONObject jsonObject = null;
        String title = null;
        String artistName = null;
        String albumName = null;
        boolean isMuAvailable = false;
        String muId = null;
        String resultId = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the encoding exception is
            // only formally possible.
            String jsonStr = new String(json, CHARSET);
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.e(TAG, "Error opening JSON message, skip build notification");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error decoding string message");
            e.printStackTrace();
        }
        
        // If decoding or parsing failed, no notification is built and nothing is reported to the
        // caller.
        if (jsonObject != null) {
            // Get song title
            try {
                // Each key is read in its own try block, so one missing key (getString throws
                // JSONException) does not drop the others.
                title = jsonObject.getString(TITLE_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received song title");
            }
            
            // Get artist name
            try {
                artistName = jsonObject.getString(ARTIST_NAME_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received artist name");
            }
            
            // Get album name
            try {
                albumName = jsonObject.getString(ALBUM_NAME_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received album name");
            }
            
            // MU available?
            try {
                isMuAvailable = jsonObject.getBoolean(MUSIC_UNLIMITED_AVAILABLE_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received MU available");
            }
            
            // MU id
            try {
                muId = jsonObject.getString(MUSIC_UNLIMITED_ID_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received MU id");
            }
            
            // result id
            try {
                resultId = jsonObject.getString(RESULT_ID_EXTRA);
            } catch (JSONException e) {
                Log.d(TAG, "Not received result id");
            }
            
            // isNew is true and no album art or client is passed, so this path always shows the
            // notification with the default background and sound.
            buildAndSendNotification(ctx, null, resultId, title, artistName, albumName, null,
                    isMuAvailable, muId, true);
        }
    }
    
    /**
     * Helper method to update a result notification from a data map
     *
     * @param googleApi client used to load the album art asset
     * @param dataMap containing album art, song title and artist name.
     */
    public static void createResultNotification(Context ctx, GoogleApiClient googleApi, DataMap dataMap) {
        
        // Get result id
        String resultId = dataMap.getString(RESULT_ID_EXTRA);
        
        // Get title string
        String title = dataMap.getString(TITLE_EXTRA);
        
        // Get artist name
        String artistName = dataMap.getString(ARTIST_NAME_EXTRA);
        
        // Get album name
        String albumName = dataMap.getString(ALBUM_NAME_EXTRA);
        
        // MU available?
        boolean isMuAvailable = dataMap.getBoolean(MUSIC_UNLIMITED_AVAILABLE_EXTRA);
        
        // MU id
        String muId = dataMap.getString(MUSIC_UNLIMITED_ID_EXTRA);
        
        // Get the album art asset from the data layer
        Asset albumArt = dataMap.getAsset(ALBUM_ART_EXTRA);
        
        // isNew is false, so this only updates a notification whose id is still stored as visible;
        // googleApi is used only when the DataMap holds an album art asset.
        buildAndSendNotification(ctx, googleApi, resultId, title, artistName, albumName, albumArt,
                isMuAvailable, muId, false);
    }
    
    private static void buildAndSendNotification(Context ctx, GoogleApiClient googleApi, String resultId, String title,
            String artistName, String albumName, Asset albumArt,
            boolean isMuAvailable, String muId, boolean isNew) {
        // Both entry points reach the full builder through here with addAlbumName false, so the
        // album name is logged and put in the open intent but not shown in the text.
        buildAndSendNotification(ctx, googleApi, resultId, title, artistName, albumName, albumArt,
                isMuAvailable, muId, isNew, false);
    }
    
    private static void buildAndSendNotification(Context ctx, GoogleApiClient googleApi, String resultId, String title,
            String artistName, String albumName, Asset albumArt,
            boolean isMuAvailable, String muId, boolean isNew, boolean addAlbumName) {
        
        // The id comes from the part of the result id before the first dash: "1234-abc" gives
        // 1234, while "abc-1" makes parseInt throw and the id stays 1001.
        int notificationId = DEFAULT_NOTIFICATION_ID;
        if (resultId != null) {
            String[] values = resultId.split("-");
            try {
                notificationId = Integer.parseInt(values[0]); // first value is notificationId
                Log.d(TAG, "notificationId " + notificationId);
            } catch (NumberFormatException e) {
                Log.d(TAG, "Could not create notification Id from result id");
            }
        }
        
        // new notification or update of a still visible one
        if (isNew || isStillVisible(ctx, notificationId)) {
            // Build rich styled notication
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
            if (title != null) {
                // The title is drawn in TITLE_COLOR, 1.15 times the normal size, in bold.
                appendStyled(titleBuilder, title,
                        new ForegroundColorSpan(TITLE_COLOR),
                        new RelativeSizeSpan(1.15f),
                        new StyleSpan(Typeface.BOLD));
            }
            Log.d(TAG, "createResultNotification - Song title: " + title);
            
            SpannableStringBuilder textBuilder = new SpannableStringBuilder();
            if (artistName != null) {
                appendStyled(textBuilder, artistName,
                        new ForegroundColorSpan(ARTIST_NAME_COLOR));
            }
            Log.d(TAG, "createResultNotification - Artist name: " + artistName);
            
            if (albumName != null && addAlbumName) {
                textBuilder.append("\n"); // append instead of new line for style composition
                // This second newline is shrunk to 0.15 of the text size, which leaves only a
                // small gap between the artist and album lines.
                appendStyled(textBuilder, "\n", new StyleSpan(Typeface.ITALIC),
                        new RelativeSizeSpan(0.15f));
                appendStyled(textBuilder, albumName,
                        new ForegroundColorSpan(ALBUM_NAME_COLOR),
                        new StyleSpan(Typeface.ITALIC),
                        new RelativeSizeSpan(0.95f));
            }
            Log.d(TAG, "createResultNotification - Album name: " + albumName);
            
            // The same styled title is used as the big-style title and, below, as the collapsed
            // content title.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(titleBuilder)
                    .bigText(textBuilder);
            
            // Build wearable extension
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            
            // Build "play" action
            if (isMuAvailable) {
                Intent playIntent = new Intent(PLAY_ON_PHONE);
                playIntent.setClass(ctx, BrooksWatchSenderService.class);
                // PendingIntents with the same action, class and type, and request code 0, are one
                // intent; the MU id in the type keeps results apart, and it is also the only place
                // the MU id travels.
                playIntent.setType(muId);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent,
                // and FLAG_IMMUTABLE stops the receiver of the notification from changing them.
                PendingIntent playPendingIntent = PendingIntent.getService(ctx, 0, playIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Action actionPlay = new NotificationCompat.Action.Builder(R.drawable.play_action,
                        ctx.getString(R.string.TB_ACTION_PLAY), playPendingIntent)
                        .build();
                wearableExtender.addAction(actionPlay);
            }
            
            // Build "open on phone" action
            if (resultId != null) {
                Intent openIntent = new Intent(VIEW_ON_PHONE);
                openIntent.setClass(ctx, BrooksWatchSenderService.class);
                // The result id goes in the type to keep each result's open intent separate, and
                // also as an extra alongside the song fields.
                openIntent.setType(resultId);
                openIntent.putExtra(RESULT_ID_EXTRA, resultId);
                openIntent.putExtra(TITLE_EXTRA, title);
                openIntent.putExtra(ARTIST_NAME_EXTRA, artistName);
                openIntent.putExtra(ALBUM_NAME_EXTRA, albumName);
                PendingIntent openPendingIntent = PendingIntent.getService(ctx, 0, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Action actionOpen = new NotificationCompat.Action.Builder(R.drawable.open_action,
                        ctx.getString(R.string.TB_ACTION_OPEN), openPendingIntent)
                        .build();
                wearableExtender.addAction(actionOpen);
            }
            
            // This intent has no type or data, so the same PendingIntent is shared by every
            // result; FLAG_UPDATE_CURRENT sets its id extra to that of the notification built
            // last.
            Intent notificationDismissedIntent = new Intent(NOTIFICATION_DISMISSED);
            notificationDismissedIntent.setClass(ctx, BrooksWatchSenderService.class);
            notificationDismissedIntent.putExtra(NOTIFICATION_ID_EXTRA, notificationId);
            PendingIntent notificationDismissedPendingIntent = PendingIntent.getService(ctx, 0, notificationDismissedIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.trackid4_1_icon)
                    .setStyle(bigTextStyle)
                    .setContentTitle(titleBuilder)
                    .setDeleteIntent(notificationDismissedPendingIntent);
            
            // loadBitmapFromAsset can block for up to 15 seconds to connect and then waits for the
            // asset. If it returns null, no background is set at all, not even the default.
            if (albumArt != null) {
                Bitmap albumArtBitmap = loadBitmapFromAsset(googleApi, albumArt);
                if (albumArtBitmap != null) {
                    // Set the album art background as the background image for the first page
                    wearableExtender.setBackground(albumArtBitmap);
                }
            } else {
                // Set default background image for the first page when no album art is found
                wearableExtender.setBackground(BitmapFactory.decodeResource(
                        ctx.getResources(), R.drawable.nocoverart_live));
                // Sound is set only when no album art asset is given, which covers every
                // notification built from JSON.
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            
            // Set the wearable extender with the just created background image
            builder.extend(wearableExtender);
            
            // Send notification
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(ctx);
            // Posting with an existing id replaces that notification, which is how a DataMap
            // update overwrites the one built from JSON.
            notificationManager.notify(notificationId, builder.build());
            
            if (isNew) {
                // save notification Id to make sure future calls do not update a dismissed notification
                // (only first time, updates are allowed)
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                // commit() writes synchronously, so a later isStillVisible call sees this id right
                // away.
                defaultSharedPreferences.edit().putInt(NOTIFICATION_ID_KEY, notificationId).commit();
            }
        } else {
            // An update is dropped whenever the stored id differs, for example after another
            // result has since been stored.
            Log.d(TAG, "Discarding update notification " + notificationId + " once it was already dismissed");
        }
    }
    
    /**
     * A notification counts as visible only when its id equals the last stored id: with 1234
     * stored, an update for "1234-x" is shown and one for "5678-y" is dropped.
     * NOTIFICATION_DISMISSED_VALUE is read back when no id has been stored.
     */
    private static boolean isStillVisible(Context ctx, int notificationId) {
        boolean isVisible = false;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        int lastId = defaultSharedPreferences.getInt(NOTIFICATION_ID_KEY, NOTIFICATION_DISMISSED_VALUE);
        if (lastId == notificationId) {
            isVisible = true;
        }
        return isVisible;
    }
    
    private static void appendStyled(SpannableStringBuilder sb, String str, Object... spans) {
        sb.append(str);
        for (Object span : spans) {
            // Each span covers just the text appended above, from length minus str length to
            // length; for example, appending "\n" to "Artist" spans 6 to 7. Flags 0 uses the
            // default span behaviour.
            sb.setSpan(span, sb.length() - str.length(), sb.length(), 0);
        }
    }
    
    /**
     * Loads an iconBitmap from the specified digital asset.
     * Convert an asset into a iconBitmap
     * NOTE: This should not be run on the UI thread. *
     *
     * @param asset
     * @return a iconBitmap loaded from the digital asset
     */
    private static Bitmap loadBitmapFromAsset(GoogleApiClient googleApi, Asset asset) {
        // buildAndSendNotification checks for null before calling, so this throw is only reached
        // by a new caller that passes null.
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        
        // This blocks for at most 15 seconds. await() below also blocks, so callers must be off the
        // UI thread.
        ConnectionResult result =
                googleApi.blockingConnect(MAX_CONNECTION_TIME, TimeUnit.SECONDS);
        // A failed or timed-out connection returns null, and the caller then leaves the background
        // unset.
        if (!result.isSuccess()) {
            return null;
        }
        
        // convert asset into a iconBitmap
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                googleApi, asset).await().getInputStream();
        // The client is connected and disconnected on each call; the asset stream was already
        // obtained and is read after this.
        googleApi.disconnect();
        
        // getInputStream returns null when the asset is not known to the Data Layer.
        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a iconBitmap
        try {
            // decodeStream returns null for data it cannot decode, which the caller treats like a
            // missing image.
            return BitmapFactory.decodeStream(assetInputStream);
        } finally {
            // The stream is closed in finally whether or not decoding succeeded; a failure to
            // close is only logged.
            try {
                assetInputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not close asset stream");
            }
        }
    }
}
