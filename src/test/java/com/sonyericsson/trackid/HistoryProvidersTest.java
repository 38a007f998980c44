/*
 * Registers the three providers on their authorities, then builds rows through the insert helper
 * to check two things. Deleting a match removes the album, artwork, content provider and coupon
 * rows that only it used, while an artist that another track still uses stays. History lists
 * matches newest first unless a sort order is given. Duplicate coupons and stores resolve to the
 * first row. The track helper builds one match with its own child rows, and count closes each
 * cursor it opens.
 */
package com.sonyericsson.trackid;

import static com.sonyericsson.trackid.TrackId3MigrationTest.insert;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.trackid.model.android.provider.HistoryProvider;
import com.sonyericsson.trackid.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid.model.android.provider.StoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The oldest version's providers over trackid3: matches keep what they point at until the last
 * match that needs it is deleted, and rows with the same public id or name are stored once.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryProvidersTest {

    private ContentResolver mResolver;

    /**
     * Robolectric needs each provider set up on its authority before the resolver can route to it;
     * the history and store checks use all three authorities.
     */
    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(HistoryProviderInternal.class,
                HistoryProviderInternal.matchUri.getAuthority());
        Robolectric.setupContentProvider(HistoryProvider.class, HistoryProvider.trackUri.getAuthority());
        Robolectric.setupContentProvider(StoreProvider.class, StoreProvider.contentUri.getAuthority());
    }

    /**
     * Inserts the album, artwork and content provider rows keyed by the same id, then the track
     * pointing at them and at the given artist, then a match "m" plus id with the date. It returns
     * the key that insert gives for the match, so callers can delete by it.
     */
    private String track(String id, String title, String artist, String date) {
        String track = insert(mResolver, HistoryProviderInternal.trackUri, "track_id", id,
                "track_title", title, "track_artist_key", artist,
                "track_album_key", insert(mResolver, HistoryProviderInternal.albumUri, "album_id", id),
                "track_artwork_key", insert(mResolver, HistoryProviderInternal.coverArtUri,
                        "artwork_id", id),
                "track_content_provider_key", insert(mResolver,
                        HistoryProviderInternal.contentProviderUri, "content_provider_id", id));
        return insert(mResolver, HistoryProviderInternal.matchUri, "match_id", "m" + id,
                "match_date", date, "match_track_key", track);
    }

    /**
     * The cursor is closed in finally, so a failed count does not leak it.
     */
    private int count(Uri uri) {
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void deletedMatchesTakeWhatOnlyTheyUsedAndHistoryListsTheRestNewestFirst() {
        // One artist row is shared by both tracks, so deleting one track must not remove it.
        String artist = insert(mResolver, HistoryProviderInternal.artistUri, "artist_id", "a",
                "artist_title", "Shared");
        String first = track("1", "First", artist, "2014-01-01");
        track("2", "Second", artist, "2014-01-02");
        String coupon = insert(mResolver, HistoryProviderInternal.couponUri, "code", "C'1",
                "text", "Coupon");
        // A second insert with the same code returns the first row's key, and the code's
        // apostrophe must not break that lookup.
        assertEquals(coupon, insert(mResolver, HistoryProviderInternal.couponUri, "code", "C'1"));
        // This match points at the coupon and at no track, so history mixes coupon and track rows.
        insert(mResolver, HistoryProviderInternal.matchUri, "match_id", "mc",
                "match_date", "2014-02-01", "match_coupon_key", coupon);

        // The key from track("1") addresses the first match under the History authority's match
        // path.
        Uri firstUri = Uri.parse("content://com.sonyericsson.trackid.History/match/" + first);
        mResolver.delete(firstUri, null, null);
        // The row is gone after the first delete, so the second one reports 0 rows.
        assertEquals(0, mResolver.delete(firstUri, null, null));

        Cursor tracks = mResolver.query(HistoryProvider.trackUri, null, null, null, null);
        // Only Second's track remains, and it still shows the shared artist title through its
        // artist key.
        assertEquals(1, tracks.getCount());
        tracks.moveToFirst();
        assertEquals("Second", tracks.getString(tracks.getColumnIndex("track_title")));
        assertEquals("Shared", tracks.getString(tracks.getColumnIndex("artist_title")));
        tracks.close();
        // Each child table keeps only the second track's row: for example, two albums minus the
        // first match's one leaves 1.
        assertEquals(1, count(HistoryProviderInternal.albumUri));
        assertEquals(1, count(HistoryProviderInternal.coverArtUri));
        assertEquals(1, count(HistoryProviderInternal.contentProviderUri));
        assertEquals(1, count(HistoryProviderInternal.artistUri));

        Cursor history = mResolver.query(HistoryProviderInternal.historyUri, null, null, null, null);
        // With no sort order, the coupon match of 2014-02-01 comes before Second of 2014-01-02,
        // which is newest first.
        assertEquals(2, history.getCount());
        history.moveToFirst();
        assertEquals("Coupon", history.getString(history.getColumnIndex("text")));
        history.moveToNext();
        assertEquals("Second", history.getString(history.getColumnIndex("track_title")));
        history.close();
        // Sorting by match_date puts the 2014-01-02 track match first, ahead of the coupon match.
        history = mResolver.query(HistoryProviderInternal.historyUri, null, null, null, "match_date");
        assertEquals(2, history.getCount());
        history.moveToFirst();
        assertEquals("Second", history.getString(history.getColumnIndex("track_title")));
        history.close();

        // Deleting every match leaves no history rows and removes the artist and the coupon that
        // only matches used.
        mResolver.delete(HistoryProviderInternal.matchUri, null, null);
        assertEquals(0, count(HistoryProviderInternal.historyUri));
        assertEquals(0, count(HistoryProviderInternal.artistUri));
        assertEquals(0, count(HistoryProviderInternal.couponUri));
    }

    /**
     * A store name with an apostrophe inserted twice gives one row and the same key. Deleting it
     * by its own URI leaves only the other store.
     */
    @Test
    public void aStoreIsStoredOnceByName() {
        String first = insert(mResolver, StoreProvider.contentUri, "store_name", "Rock'n");
        assertEquals(first, insert(mResolver, StoreProvider.contentUri, "store_name", "Rock'n"));
        insert(mResolver, StoreProvider.contentUri, "store_name", "Other");
        assertEquals(2, count(StoreProvider.contentUri));

        // The key that insert returned is appended to the content URI to address that one row.
        Uri firstUri = Uri.withAppendedPath(StoreProvider.contentUri, first);
        mResolver.delete(firstUri, null, null);
        assertEquals(0, count(firstUri));
        assertEquals(1, count(StoreProvider.contentUri));
    }
}
