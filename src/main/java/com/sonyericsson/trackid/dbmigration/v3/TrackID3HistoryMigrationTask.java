/*
 * Runs as a background thread that moves TrackID3 history entries not yet marked as migrated into
 * the current history database, looking each track up on the server. run() checks a persisted done
 * flag and attempt counter, then calls migrateTrackID3History, which marks duplicates as migrated
 * and then handles the remaining items one by one while the network flag stays set.
 * getTrackFromServer reports outcomes through the nested exception types: after a recoverable
 * failure the item is left unmarked, and after a fatal one it is marked migrated without being
 * saved. The callback gets the item total at start, progress after each item and the final count;
 * networkLost clears the flag that the loop checks before each item.
 */
package com.sonyericsson.trackid.dbmigration.v3;

import android.support.annotation.Nullable;

import com.sonyericsson.trackid.history.DuplicateRemover;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.db.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.SafeGsonParser;
import com.velnenor.trackidcommon.util.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Goes through the TrackID3 saved history items and fetches the items from the BE and
 * saves them as HistoryItems in the new TrackID database.
 */
class TrackID3HistoryMigrationTask extends Thread {
    /**
     * Settings key for the persisted boolean that makes every later run skip the migration.
     */
    private static final String MIGRATION_SHARED_PREF = "trackidMigrationDone";
    /**
     * Settings key for the number of runs that ended without finishing every item.
     */
    private static final String MIGRATION_TRIES = "migrationTries";
    private static final String SUCCESS_CODE = "2";
    /**
     * Both codes are compared with the first character of the HTTP status as text, e.g. 200
     * becomes "200", which starts with "2", and 503 starts with "5".
     */
    private static final String SERVER_ERROR_CODE = "5";
    private static final boolean MIGRATION_DONE = true;
    private static final int HTTP_TIMEOUT_MS = 30 * 1000;
    /**
     * run() migrates only while the counter is below this value, so at most three incomplete runs
     * are attempted.
     */
    private static final int MAX_ALLOWED_TRIES = 3;

    private TrackID3HistoryMigration callback;
    private boolean networkAvailable;
    /**
     * Counts items saved plus items dropped after a fatal error; run() compares it with
     * totalItemsToMigrate to decide whether the migration is finished.
     */
    private int numberOfMigratedItems;
    private int totalItemsToMigrate;

    TrackID3HistoryMigrationTask(TrackID3HistoryMigration callback) {
        this.callback = callback;
        this.networkAvailable = true;
        this.numberOfMigratedItems = 0;
        this.totalItemsToMigrate = 0;
    }

    @Override
    public void run() {
        boolean migrationDone = Settings.getBool(MIGRATION_SHARED_PREF);
        int tries = Settings.getInt(MIGRATION_TRIES);
        // The else branch is also taken once the attempt limit is reached, and it then sets the
        // done flag, so the checks are skipped on later starts.
        if (!migrationDone && tries < MAX_ALLOWED_TRIES) {
            migrateTrackID3History();
            // The callback is told the count before the flag or counter is written.
            callback.migrationDone(numberOfMigratedItems);

            // Equal only if every filtered item was either saved or fatally rejected. For example,
            // 5 items with one recoverable error gives 4 != 5, so the counter goes up. An empty
            // list gives 0 == 0 and is treated as done, and a null result from getTrackFromServer
            // also leaves the run incomplete.
            if (numberOfMigratedItems == totalItemsToMigrate) {
                Settings.setBool(MIGRATION_SHARED_PREF, MIGRATION_DONE);
            } else {
                Log.i("TrackID3 migration aborted (most likely due to no network).");
                Settings.setInt(MIGRATION_TRIES, ++tries);
            }
        } else {
            Log.d("TrackID3 history migration already done. Will do nothing.");
            Settings.setBool(MIGRATION_SHARED_PREF, MIGRATION_DONE);
        }
    }

    /**
     * Called when network is lost.
     */
    public void networkLost() {
        Log.d("Lost network.");
        networkAvailable = false;
    }

    private void migrateTrackID3History() {
        long start = System.currentTimeMillis();

        TrackID3HistoryDatabaseHelper databaseHelper = new TrackID3HistoryDatabaseHelper();
        List<TrackID3HistoryItem> itemsToMigrate = databaseHelper.getAllNonMigrated();

        DuplicateRemover.DuplicateResponse<TrackID3HistoryItem> duplicateResponse =
                DuplicateRemover.removeTrackID3HistoryDuplicates(itemsToMigrate);
        // Removed duplicates are marked migrated in the old database without being saved to the
        // new one.
        for (TrackID3HistoryItem duplicatedItem : duplicateResponse.getRemovedItems()) {
            databaseHelper.markAsMigrated(duplicatedItem.getMatchId());
        }
        Log.d("Duplicates removed in: " + (System.currentTimeMillis() - start) + " ms.");

        List<TrackID3HistoryItem> filteredItems = duplicateResponse.getFilteredList();
        // Set after duplicate removal, so duplicates are excluded from the total that run()
        // compares against.
        totalItemsToMigrate = filteredItems.size();
        callback.migrationStarted(filteredItems.size());
        Iterator<TrackID3HistoryItem> trackID3HistoryItemIterator = filteredItems.iterator();
        TrackID3HistoryItem itemToMigrate;
        HistoryItem historyItem;
        HistoryDatabaseHelper historyDatabaseHelper = new HistoryDatabaseHelper();
        // The network flag is checked only before each item, so a request already in progress
        // still runs to completion or timeout.
        while (trackID3HistoryItemIterator.hasNext() && networkAvailable) {
            itemToMigrate = trackID3HistoryItemIterator.next();
            try {
                historyItem = getTrackFromServer(itemToMigrate);
                if (historyItem != null) {
                    historyDatabaseHelper.save(historyItem);
                    databaseHelper.markAsMigrated(itemToMigrate.getMatchId());
                    numberOfMigratedItems++;
                } else {
                    Log.w("Item with id: " + itemToMigrate.getMatchId() + " could not be migrated");
                }
            } catch (RecoverableNetworkException e) {
                Log.d("Got an error response from the server: " + e.getStatusCode() + ". The " +
                        "track will be migrated at next app start.");
            } catch (NetworkException e) {
                Log.w("Got an error when communicating with the server: " + e.getStatusCode() +
                        " that is not recoverable. The history item will not be migrated and no " +
                        "retries will be done.");
                databaseHelper.markAsMigrated(itemToMigrate.getMatchId());
                numberOfMigratedItems++;
            }
            Log.d(numberOfMigratedItems + " / " + filteredItems.size());
            // Sent after every item, including ones that failed, so the count can stay the same
            // between calls.
            callback.itemMigrated(numberOfMigratedItems, filteredItems.size());
        }
    }

    /**
     * Fetches the track by its public id with a bearer token. A 2xx response is parsed into a
     * HistoryItem that keeps the original tracking timestamp, and null is returned when parsing
     * yields nothing or the URL is malformed. A 5xx status, a missing token or an IOException
     * raise a recoverable error (the last two with code 503), and any other status raises a fatal
     * one.
     */
    @Nullable
    private HistoryItem getTrackFromServer(TrackID3HistoryItem migratedItem)
            throws NetworkException {
        HistoryItem historyItem = null;
        HttpURLConnection connection = null;
        String trackHref = Track.getHrefPublicId(migratedItem.getPublicId());
        try {
            URL url = new URL(trackHref);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            AuthData accessData = AuthenticationManager.getInstance().getAuthData(trackHref);
            String token = null;
            if (accessData != null) {
                token = accessData.token;
            }
            if (token == null) {
                Log.w("Could not get an auth token to use when communicating with the server " +
                        "backend. This will be" +
                        "seen as a recoverable network error.");
                // A missing token is reported as 503 so the caller keeps the item for a later run.
                // This exception is not an IOException, so the catch clauses below do not
                // intercept it.
                throw new RecoverableNetworkException(HttpURLConnection.HTTP_UNAVAILABLE);
            } else {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Any 3xx status that still reaches getResponseCode is neither 2 nor 5 and goes to the
            // fatal branch.
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            Log.d("Connecting to: " + url.toString());
            connection.connect();
            int statusCode = connection.getResponseCode();
            String statusCodeAsString = String.valueOf(statusCode);
            if (statusCodeAsString.startsWith(SUCCESS_CODE)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader
                        (connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder(connection.getInputStream()
                        .available());
                String str;
                // Lines are joined without separators, which leaves the JSON content intact.
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuilder.append(str);
                }
                Track track = new SafeGsonParser<Track>().fromJson(stringBuilder.toString(),
                        Track.class);
                if (track != null) {
                    historyItem = new HistoryItem(migratedItem.getTrackingTimestampMs(),
                            track.ixdavanId, track.trackTitle, track.artist, track.album);
                } else {
                    Log.w("Could not fetch data using url: " + trackHref + ". Null will be " +
                            "returned.");
                }
            } else if (statusCodeAsString.startsWith(SERVER_ERROR_CODE)) {
                throw new RecoverableNetworkException(statusCode);
            } else {
                // Covers 1xx, 3xx and 4xx, e.g. 404 marks the item migrated with nothing saved.
                throw new FatalNetworkException(statusCode);
            }
        } catch (MalformedURLException e) {
            Log.w("Could not create track URL. The history item will not be migrated", e);
        } catch (IOException e) {
            Log.w("Could not load track on URL: " + trackHref + " This will be considered a " +
                    "recoverable network error.", e);
            throw new RecoverableNetworkException(HttpURLConnection.HTTP_UNAVAILABLE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return historyItem;
    }

    /**
     * Carries the HTTP status so the caller can log it. Only the two subclasses below are thrown,
     * and the caller's catch order separates them.
     */
    private static class NetworkException extends Exception {

        private int statusCode;

        public NetworkException(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

    }

    /**
     * Signals that the item should stay unmarked and be retried later.
     */
    private static class RecoverableNetworkException extends NetworkException {
        public RecoverableNetworkException(int statusCode) {
            super(statusCode);
        }
    }

    /**
     * Signals that the item should be marked migrated and never retried.
     */
    private static class FatalNetworkException extends NetworkException {
        public FatalNetworkException(int statusCode) {
            super(statusCode);
        }
    }
}
