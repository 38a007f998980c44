/*
 * Fills a trackid3 database through HistoryProviderInternal with one artist, two tracks and four
 * match writes, then starts the app against StandInServer and waits for the migration. The
 * migrated history must hold one item per track, named as the server returns them instead of with
 * the old titles. Every match row in trackid3 must end up marked as migrated. insert turns
 * alternating key and value strings into ContentValues for the provider.
 */
package com.sonyericsson.trackid;

import static com.sonyericsson.trackid.MigrationTest.count;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;
import com.sonyericsson.trackid.model.android.provider.HistoryProviderInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/**
 * A trackid3 database that the oldest version's history provider wrote is migrated once when the
 * app has started: each track is fetched from the server by its public id.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackId3MigrationTest {

    /** Inserts a row through the provider and returns its id. */
    static String insert(ContentResolver resolver, Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        // Keys and values are read two at a time. An odd number of strings fails at i + 1 with an
        // index error.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The returned URI ends in the new row's id. Later rows use that id as a key, for example
        // track_artist_key.
        return resolver.insert(uri, values).getLastPathSegment();
    }

    @Test
    public void oldTrackId3DatabaseIsMigratedWithTracksFromTheServer() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registers the provider under its own authority so the resolver's inserts reach it.
        Robolectric.setupContentProvider(HistoryProviderInternal.class,
                HistoryProviderInternal.matchUri.getAuthority());
        String artist = insert(resolver, HistoryProviderInternal.artistUri,
                "artist_id", "a1", "artist_title", "Old artist");
        // Each row is track_id, track_public_id, title. The public id is the value the migration
        // looks up on the server.
        String[][] tracks = {{"t1", "gn1001", "Old title"}, {"t2", "gn1002", "Other"}};
        String[] trackKeys = new String[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            trackKeys[i] = insert(resolver, HistoryProviderInternal.trackUri, "track_id", tracks[i][0],
                    "track_public_id", tracks[i][1], "track_title", tracks[i][2],
                    "track_artist_key", artist);
        }
        // m2 is the same track as m1 two minutes later: a duplicate, not fetched. m1 is written
        // twice and stored once.
        String[][] matches = {{"m1", "2014-01-01T10:00:00Z", trackKeys[0]},
                {"m1", "2014-01-01T10:00:00Z", trackKeys[0]},
                {"m2", "2014-01-01T10:02:00Z", trackKeys[0]}, {"m3", "2014-01-02T10:00:00Z", trackKeys[1]}};
        for (String[] match : matches) {
            insert(resolver, HistoryProviderInternal.matchUri, "match_id", match[0],
                    "match_date", match[1], "match_track_key", match[2]);
        }

        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            // Starting home runs the app's start-up, which is what triggers the migration.
            HistoryTest.startHome();
            // Three distinct matches give two history items, one per track. The track matched
            // later, gn1002 from m3, is expected first.
            StandIn.waitFor("migrated tracks", () -> new HistoryDatabaseHelper().findAll().size() == 2);
            List<HistoryItem> items = new HistoryDatabaseHelper().findAll();
            assertEquals("Northbound", items.get(0).getTrackName());
            assertEquals("The Lowfields", items.get(0).getArtistName());
            assertEquals("Paper Lanterns", items.get(1).getTrackName());
            StandIn.waitFor("migrated marks", () -> {
                // The database is opened read-only on each poll and closed in finally, so every
                // check sees the latest writes. Three match rows are expected, because m1 is
                // stored once.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                        .getDatabasePath("trackid3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    return count(db, "select count(*) from match where migrated = 0") == 0
                            && count(db, "select count(*) from match") == 3;
                } finally {
                    db.close();
                }
            });
        } finally {
            // The server is stopped even when the migration never completes and waitFor fails.
            server.stop();
        }
    }
}
