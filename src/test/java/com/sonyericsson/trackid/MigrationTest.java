/*
 * Builds an old trackid.db straight from SQL, fills it with history and pending rows, then starts
 * home and checks that the rows arrive in the current history and pending-search stores while the
 * old file keeps no unmigrated or pending rows. create and OLD_TABLES are also used by
 * MigrationDoneTest, so the schema here must stay as the old version had it. Every old database
 * must be closed before home is built, so that the app opens the file itself.
 */
package com.sonyericsson.trackid;

import static com.sonyericsson.trackid.HistoryTest.await;
import static com.sonyericsson.trackid.HistoryTest.stored;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.pendingsearch.db.PendingSearchDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Databases of older versions, made here with their schemas, are migrated once when home starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /** The history and pending tables of the old trackid.db, version 3. */
    static final String[] OLD_TABLES = {
            "create table history_activity(_id integer primary key autoincrement,"
                    + " activity_id text not null unique, activity_published text not null,"
                    + " activity_verb text, activity_submitted integer not null default 0,"
                    + " activity_attempts integer not null default 0,"
                    + " activity_migrated integer not null default 0, object_id text not null,"
                    + " object_type text, object_track text, object_artist text,"
                    + " object_album_title text, object_album_artist text)",
            "create table history_pending(id integer primary key autoincrement,"
                    + " pending_id text not null, pending_finger BLOB,"
                    + " pending_timestamp text not null)"};

    /**
     * Opens or creates the file at the app's own database path, runs the statements in the given
     * order and only then stamps the version, so the app sees a file already at that version; the
     * caller gets the database open and closes it.
     */
    static SQLiteDatabase create(String name, int version, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        return db;
    }

    /**
     * longForQuery returns the first column of the first row, so this is meant for single-number
     * queries such as count(*); the long is cut to an int.
     */
    static int count(SQLiteDatabase db, String sql) {
        return (int) android.database.DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void oldTrackIdDatabaseIsMigratedOnce() throws Exception {
        // Times are epoch milliseconds; a1 and a2 are the same object g1 two minutes apart, and a3
        // is g2 ten minutes after a1, so three rows should become two history entries, newest
        // first.
        long t = 1400000000000L;
        SQLiteDatabase old = create("trackid.db", 3, OLD_TABLES);
        Object[][] rows = {{"a1", t, "g1", "Old"}, {"a2", t + 120000, "g1", "Old"},
                {"a3", t + 600000, "g2", "Newer"}};
        for (Object[] row : rows) {
            old.execSQL("insert into history_activity(activity_id, activity_published, object_id,"
                    + " object_track, object_artist) values (?, ?, ?, ?, 'X')", row);
        }
        // The pending row carries a two-byte finger blob and the same timestamp.
        old.execSQL("insert into history_pending(pending_id, pending_finger, pending_timestamp)"
                + " values ('p1', ?, ?)", new Object[] {new byte[] {1, 2}, t});
        old.close();

        // The disclaimer is marked accepted before home is built.
        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both stores together: stored objects g2 then g1 (the two g1 rows become one)
        // and one pending search.
        await(() -> stored().equals(Arrays.asList("g2", "g1"))
                && PendingSearchHolder.getInstance().getCount() == 1);
        final History history = HistoryHolder.getHistory();
        await(() -> history.size() == 2);
        // The newest entry, a3, comes first.
        assertEquals("Newer", history.get(0).getTrackName());
        assertEquals(1, new PendingSearchDatabaseHelper().findAll().size());

        // Reopened read-only so the check reads the old file as the migration left it: every
        // activity row flagged migrated and the pending table emptied.
        old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("trackid.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, count(old, "select count(*) from history_activity where activity_migrated = 0"));
        assertEquals(0, count(old, "select count(*) from history_pending"));
        old.close();
    }
}
