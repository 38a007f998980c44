package com.sonyericsson.trackid;

import static com.sonyericsson.trackid.MigrationTest.count;
import static com.sonyericsson.trackid.MigrationTest.create;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/**
 * An old trackid3 database (match, track, artist), made here with its schema, is migrated once
 * when the app has started: each track is fetched from the server by its public id.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackId3MigrationTest {

    @Test
    public void oldTrackId3DatabaseIsMigratedWithTracksFromTheServer() throws Exception {
        SQLiteDatabase old = create("trackid3", 19,
                "create table artist(_id integer primary key, artist_id text, artist_title text)",
                "create table track(_id integer primary key, track_id text, track_public_id text,"
                        + " track_title text, track_artist_key integer)",
                "create table match(_id integer primary key, match_id text, match_date text,"
                        + " match_track_key integer)");
        old.execSQL("insert into artist values (1, 'a1', ?)", new Object[] {"Old artist"});
        Object[][] tracks = {{1, "t1", "gn1001", "Old title"}, {2, "t2", "gn1002", "Other"}};
        for (Object[] track : tracks) {
            old.execSQL("insert into track values (?, ?, ?, ?, 1)", track);
        }
        // m2 is the same track as m1 two minutes later: a duplicate, not fetched.
        Object[][] matches = {{1, "m1", "2014-01-01T10:00:00Z", 1},
                {2, "m2", "2014-01-01T10:02:00Z", 1}, {3, "m3", "2014-01-02T10:00:00Z", 2}};
        for (Object[] match : matches) {
            old.execSQL("insert into match values (?, ?, ?, ?)", match);
        }
        old.close();

        StandInServer server = StandInServer.start(StandInServer.data());
        try {
            StandIn.pointAppAt(server.url());
            HistoryTest.startHome();
            StandIn.waitFor("migrated tracks", () -> new HistoryDatabaseHelper().findAll().size() == 2);
            List<HistoryItem> items = new HistoryDatabaseHelper().findAll();
            assertEquals("Northbound", items.get(0).getTrackName());
            assertEquals("The Lowfields", items.get(0).getArtistName());
            assertEquals("Paper Lanterns", items.get(1).getTrackName());
            StandIn.waitFor("migrated marks", () -> {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                        .getDatabasePath("trackid3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    return count(db, "select count(*) from match where migrated = 0") == 0;
                } finally {
                    db.close();
                }
            });
        } finally {
            server.stop();
        }
    }
}
