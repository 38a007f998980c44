package com.sonyericsson.trackid.util;

import com.sonyericsson.trackid.TrackIdApplication;

/**
 * Util class that contains convenience methods for checking various db on disk.
 */
public class DatabaseAvailability {

    /**
     * Old TrackID db name
     */
    private static final String OLD_DATABASE_NAME = "trackid.db";

    /**
     * TrackID Recognition db name
     */
    private static final String TRACKID3_DATABASE_NAME = "trackid3";

    /**
     * This class is not allowed to be initialised
     */
    private DatabaseAvailability() {

    }

    /**
     * Checks if the old db name exists.
     *
     * @return true if db exists on disk, false otherwise.
     */
    public static boolean doesOldDbExist() {
        return checkForDatabase(OLD_DATABASE_NAME);
    }

    /**
     * Checks if the track id db name exists.
     *
     * @return true if db exists on disk, false otherwise.
     */
    public static boolean doesTrackID3DbExist() {
        return checkForDatabase(TRACKID3_DATABASE_NAME);
    }

    /**
     * Check if the db names exists on disk.
     *
     * @param databaseName Name of db.
     * @return true if db exists on disk, false otherwise.
     */
    private static boolean checkForDatabase(String databaseName) {
        // Resolves the name in the app's database directory via the application context. It only
        // checks that the file exists and never opens it.
        return TrackIdApplication.getAppContext().getDatabasePath(databaseName).exists();
    }
}
