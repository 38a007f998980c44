package com.sonyericsson.trackid;

import static com.sonyericsson.trackid.HistoryTest.await;
import static com.sonyericsson.trackid.MigrationTest.OLD_TABLES;
import static com.sonyericsson.trackid.MigrationTest.create;

import android.database.sqlite.SQLiteDatabase;

import com.sonyericsson.trackid.activity.MainActivity;
import com.velnenor.trackidcommon.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An old database with nothing left to migrate is marked done when home starts. The migration runs
 * at most once per process, so this needs a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationDoneTest {

    @Test
    public void oldDatabaseAlreadyMigratedIsMarkedDone() throws Exception {
        SQLiteDatabase old = create("trackid.db", 3, OLD_TABLES);
        old.execSQL("insert into history_activity(activity_id, activity_published, object_id,"
                + " object_track, object_artist, activity_migrated)"
                + " values ('a1', 1400000000000, 'g1', 'Old', 'X', 1)");
        old.close();

        ApplicationInitializer.getInstance().storeDisclaimerAccepted();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Settings.getBool("historyMigrationDone"));
    }
}
