/*
 * Shows the user's identification history as a list backed by a database cursor. The user can open
 * a track's details or a web page, and delete entries one at a time or through a separate delete
 * screen. onCreate ties a HistoryManager to the shared HistoryView and asks it to load history.
 * updateHistory takes each new cursor, fills the adapter, ends the first-load progress dialog 2
 * and any delete in progress, and switches between the list and an empty message. The ids of the
 * last long-pressed or opened entry are kept in static fields, so the context menu and the details
 * screen's result can delete it later.
 */
package com.sonyericsson.trackid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.adapter.HistoryAdapter;
import com.sonyericsson.trackid.common.Analytics;
import com.sonyericsson.trackid.common.AppConfig;
import com.sonyericsson.trackid.common.NavigationState;
import com.sonyericsson.trackid.model.android.ModelProvider;
import com.sonyericsson.trackid.model.android.feature.ads.AdsFrame;
import com.sonyericsson.trackid.model.android.feature.history.HistoryManager;
import com.sonyericsson.trackid.model.android.store.StoreResolver;
import com.sonyericsson.trackid.model.data.Album;
import com.sonyericsson.trackid.model.data.Artist;
import com.sonyericsson.trackid.model.data.Artwork;
import com.sonyericsson.trackid.model.data.Track;
import com.sonyericsson.trackid.model.data.ads.AdType;
import com.sonyericsson.trackid.model.util.ViewCleaner;
import com.sonyericsson.trackid.utils.ClickThrottle;
import com.sonyericsson.trackid.utils.ScreenUtils;
import com.sonyericsson.trackid.view.HistoryView;

/**
 * History.
 */
public class HistoryActivity extends BaseListActivity {

    /**
     * Together with matchId and trackType, identifies the entry last long-pressed or opened, which
     * a confirmed delete acts on. Static, so shared by all instances.
     */
    private static int trackMatchId;

    private static String matchId;

    private static String trackType;

    /**
     * Latest cursor given to updateHistory or setHistoryCursor, shared statically.
     */
    private static Cursor historyCursor;

    private AdsFrame adBanner;

    private View ixdavanLogo;

    /**
     * True until the first updateHistory; while it is true, onResume shows progress dialog 2 and
     * onPause removes it.
     */
    private boolean firstLoad = true;

    /**
     * Set when a delete starts, so the next updateHistory calls dismissProgress and clears it.
     */
    private boolean deleting;

    private HistoryManager historyManager;

    private HistoryView historyView;

    /**
     * Replaces the static cursor without touching the adapter; only updateHistory also refreshes
     * the list.
     */
    public static void setHistoryCursor(Cursor newCursor) {
        historyCursor = newCursor;
    }

    public static Cursor getHistoryCursor() {
        return historyCursor;
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up to create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     * 
     * @param savedInstanceState If the activity is being re-initialized after
     *            previously being shut down then this Bundle contains the data
     *            it most recently supplied in onSaveInstanceState(Bundle).
     *            Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        final RelativeLayout rl = (RelativeLayout)findViewById(R.id.h_top_frame);

        if (rl != null) {
            rl.setBackgroundResource(R.drawable.ics_bg);
        }

        AppConfig.getInstance().styleListView((ListView)findViewById(android.R.id.list));

        // If the model is not initialized the activity finishes and historyManager stays null,
        // though the footer and adapter below are still set up.
        if (ModelProvider.getInstance().isInitialized()) {
            ModelProvider.getInstance().initHistory();
            StoreResolver.initialize(getApplicationContext());

            historyView = HistoryView.getInstance();
            historyView.attach(this);
            // The manager reports to the shared HistoryView attached to this activity.
            historyManager = ModelProvider.getInstance().createHistoryManager(historyView);
            historyManager.loadHistory();
            adBanner = new AdsFrame(this, findViewById(R.id.advertisement_frame));
        } else {
            finish();
        }

        // The footer is added before setListAdapter, which older ListView versions require.
        ixdavanLogo = View.inflate(getApplicationContext(), R.layout.ixdavan_logo, null);
        getListView().addFooterView(ixdavanLogo, null, false);
        setListAdapter(new HistoryAdapter(this));
        // Disable the default dividers in the list.
        getListView().setDividerHeight(0);

        // Long presses open the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        TextView historyHeader = (TextView)findViewById(R.id.history_header);
        historyHeader.setText(historyHeader.getText().toString().toUpperCase());
        historyHeader.setTextColor(ScreenUtils.getTextColor(this));
    }

    /**
     * onPause method that handles the lifecycle of the activity.
     */
    @Override
    protected void onPause() {
        if (adBanner != null) {
            adBanner.stop();
        }

        // Drop the progress dialog while paused; onResume shows it again if loading has not
        // finished.
        if (firstLoad) {
            removeDialogIfShown(2);
        }
        super.onPause();
    }

    /**
     * onResume method that handles the lifecycle of the activity.
     */
    @Override
    protected void onResume() {
        if (firstLoad) {
            Bundle args = new Bundle();
            args.putBoolean("cancelable", true);
            // Removing it first makes showDialog create the dialog anew with these args instead of
            // reusing a cached one.
            removeDialogIfShown(2);
            showDialog(2, args);
        }

        // Allows track clicks again after returning from another screen.
        NavigationState.set(0);
        if (adBanner != null) {
            adBanner.start(AdType.HISTORY, true);
        }

        Analytics.getInstance().trackPage("HistoryPage", getApplicationContext());
        super.onResume();
    }

    /**
     * onDestroy method that handles the lifecycle of the activity.
     */
    @Override
    protected void onDestroy() {
        // Ads stopped, adapter removed and the shared view detached, so it no longer refers to
        // this activity.
        if (adBanner != null) {
            adBanner.stop();
            adBanner = null;
        }
        setListAdapter(null);
        if (historyView != null) {
            historyView.detach();
        }
        historyView = null;
        historyManager = null;

        ViewCleaner.clean(findViewById(R.id.h_top_frame));
        super.onDestroy();
    }

    /**
     * onWindowFocusChanged method.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {

        // Redraw rows whenever the window regains focus.
        if (hasFocus) {
            HistoryAdapter adapter = (HistoryAdapter)getListAdapter();
            adapter.notifyDataSetChanged();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    public final void updateHistory(Cursor cursor) {
        if (adBanner != null) {
            adBanner.start(AdType.HISTORY, true);
        }

        // A delete in progress ends with the arrival of this cursor.
        if (deleting) {
            dismissProgress();
            deleting = false;
        }

        historyCursor = cursor;

        // The first cursor ends the loading dialog.
        if (firstLoad) {
            firstLoad = false;
            removeDialogIfShown(2);
        }

        HistoryAdapter adapter = (HistoryAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCursor(cursor);
            adapter.notifyDataSetChanged();
        }

        // Zero items hides the list and shows the history_empty view; any items do the reverse.
        if (getListAdapter().getCount() == 0) {
            findViewById(R.id.history_empty).setVisibility(View.VISIBLE);
            findViewById(android.R.id.list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.history_empty).setVisibility(View.GONE);
            findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    /**
     * Creates context menu
     */
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The title comes from the track. A row with no track_title counts as a coupon and uses
        // its text column instead.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Cursor cursor = (Cursor)getListAdapter().getItem(info.position);
        Track track = cursorToTrack(cursor);
        String title = track.getTitle();
        if (cursor != null && title == null) {
            title = cursor.getString(cursor.getColumnIndex("text"));
            trackType = "coupon";
        } else {
            trackType = "track";
        }

        // Remembered for onContextItemSelected, which deletes this entry.
        trackMatchId = cursor.getInt(cursor.getColumnIndex("track_match_id"));
        matchId = cursor.getString(cursor.getColumnIndex("match_id"));

        if (!AppConfig.useCustomTitles()) {
            menu.setHeaderTitle(title);
        } else {
            // Custom title: a 24sp, right-aligned TextView with padding.
            TextView titleView = new TextView(getApplicationContext());
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            titleView.setPadding(10, 10, 15, 10);
            titleView.setGravity(Gravity.RIGHT);
            menu.setHeaderView(titleView);
        }

        // The only item, so onContextItemSelected treats any selection as delete.
        menu.add(0, v.getId(), 0, R.string.ti_button_delete_txt);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deletes the entry remembered by onCreateContextMenu; the deleting flag makes the next
        // updateHistory call dismissProgress.
        deleting = true;
        runOnUiThread(new SetDeletingRunnable(this));
        deleteTrack2(trackMatchId, matchId, trackType);
        return true;
    }

    @Override
    public final void onPositionChanged(int position) {
        openTrack(position);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        String message = "finished with result: " + resultCode;
        // Request code 0 is used for both the details screen and the delete screen. Result 4
        // deletes the entry remembered by openTrack as a track. Result 7 refreshes the history and
        // marks deleting, so the next updateHistory calls dismissProgress.
        if (requestCode == 0) {
            if (resultCode == 4) {
                deleting = true;
                runOnUiThread(new DeleteSuccessRunnable(this));
                deleteTrack2(trackMatchId, matchId, "track");
            } else if (resultCode == 7) {
                historyManager.refreshHistory();
                deleting = true;
                runOnUiThread(new DeleteFailedRunnable(this));
            }
        }
    }

    /**
     * Builds a Track from the cursor's current row. Every column named here must exist, since
     * getColumnIndex returns -1 for a missing one.
     */
    private static Track cursorToTrack(Cursor cursor) {
        Track track = new Track();
        track.setId(cursor.getString(cursor.getColumnIndex("track_id")));
        track.setNumber(cursor.getString(cursor
                .getColumnIndex("track_no")));
        track.setTitle(cursor.getString(cursor
                .getColumnIndex("track_title")));
        track.setUserRating(cursor.getInt(cursor
                .getColumnIndex("track_user_rating")));
        track.setCommunityRating(cursor.getInt(cursor
                .getColumnIndex("track_community_rating")));
        track.setPnid(cursor.getString(cursor
                .getColumnIndex("track_pnid")));
        track.setSpotifyId(cursor.getString(cursor
                .getColumnIndex("track_spotify")));
        track.setOmnifoneId(cursor.getString(cursor
                .getColumnIndex("track_omnifone")));
        track.setIsrc(cursor.getString(cursor
                .getColumnIndex("track_isrc")));
        track.setPublicId(cursor.getString(cursor
                .getColumnIndex("track_public_id")));
        // Artist, album and artwork are new objects filled from their own columns.
        track.setArtist(new Artist());
        track.getArtist().setId(cursor.getString(cursor
                .getColumnIndex("artist_id")));
        track.getArtist().setName(cursor.getString(cursor
                .getColumnIndex("artist_title")));

        track.setAlbum(new Album());
        track.getAlbum().setId(cursor.getString(cursor
                .getColumnIndex("album_id")));
        track.getAlbum().setLabel(cursor.getString(cursor
                .getColumnIndex("album_label")));
        track.getAlbum().setTitle(cursor.getString(cursor
                .getColumnIndex("album_title")));
        track.getAlbum().setYear(cursor.getString(cursor.getColumnIndex("album_year")));

        track.setArtwork(new Artwork());
        track.getArtwork().setId(cursor.getString(cursor
                .getColumnIndex("artwork_id")));
        track.getArtwork().setSize(cursor.getString(cursor
                .getColumnIndex("artwork_size")));
        track.getArtwork().setType(cursor.getString(cursor
                .getColumnIndex("artwork_type")));
        track.getArtwork().setUrl(cursor.getString(cursor
                .getColumnIndex("artwork_url")));
        return track;
    }

    private void deleteTrack2(final int id, String match, String type) {
        String message = "deleteTrack(" + id + ", " + match + ", " + type + ")";
        // Hands the delete to the history manager: id is the track match id, match the match id,
        // and type either track or coupon.
        historyManager.deleteTrack(id, match, type);
    }

    /**
     * onOptionsItemSelected Method that can handle option menu selection.
     * 
     * @param item Menu Item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // Shares request code 0 with track details, so its result also goes through
                // onActivityResult.
                Intent deleteIntent = new Intent(getApplicationContext(), HistoryDeleteActivity.class);
                startActivityForResult(deleteIntent, 0);
                break;

            case R.id.help:
                showDialog(1);
                break;

            case R.id.legal:
                showDialog(4);
                break;

            default:
                break;
        }
        return true;
    }

    private boolean openTrack(int position) {
        if (!ClickThrottle.getInstance().isClickAllowed() || NavigationState.get() != 0) {
            return false;
        }
        // Navigation is set to 1 before the row is read, to block a second click; it is reset to 0
        // if the row cannot be read.
        NavigationState.set(1);
        Cursor row = (Cursor)getListAdapter().getItem(position);
        boolean urlSong;
        try {
            // A row with a null track_id is a web link, and its url column is opened in
            // WebActivity without a result.
            urlSong = row.getString(row.getColumnIndex("track_id")) == null;
        } catch (CursorIndexOutOfBoundsException e) {
            NavigationState.set(0);
            return false;
        }
        if (urlSong) {
            String url = row.getString(row.getColumnIndex("url"));
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("source_activity", 1);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            NavigationState.set(1); // make sure we are not running another activity at the moment
            // Ids are kept so a result of 4 from the details screen deletes this entry.
            trackMatchId = row.getInt(row.getColumnIndex("track_match_id"));
            matchId = row.getString(row.getColumnIndex("match_id"));
            Track track = cursorToTrack(row);
            Intent intent = new Intent(getApplicationContext(), TrackDetailsActivity.class);
            intent.putExtra("history", true);
            intent.putExtra("facebook", AppConfig.getInstance().isFacebookEnabled());
            intent.putExtra("artist", true);
            intent.putExtra("publicid", track.getPublicId());
            intent.putExtra("trackitem", track);
            startActivityForResult(intent, 0);
        }
        return true;
    }
}
