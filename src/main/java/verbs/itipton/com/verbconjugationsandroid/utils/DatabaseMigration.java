/*
 * Carries a user's favourites and history from an older database file into a new one.
 * userDataFromOldDatabase scans a directory for the newest older file, reads both tables read-only
 * into a DatabaseMigrationSettings, and returns null when there is nothing to carry over or
 * reading fails. insertUserData writes those rows into the open target database and does nothing
 * for null, so the first method's result can be passed straight to the second.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class DatabaseMigration {
    /**
     * Holds the rows read from the old database. Both collections are non-null whenever
     * userDataFromOldDatabase builds one.
     */
    public static class DatabaseMigrationSettings {
        List<Long> favourites;
        /**
         * Maps verb id to timestamp and keeps the order in which the rows were read.
         */
        LinkedHashMap<Long, Long> historyItems;

        public DatabaseMigrationSettings(List<Long> favourites, LinkedHashMap<Long, Long> historyItems) {
            this.favourites = favourites;
            this.historyItems = historyItems;
        }
    }

    public static void insertUserData(DatabaseMigrationSettings databaseMigrationSettings, SQLiteDatabase db) {
        if (databaseMigrationSettings == null) {
            return;
        }
        for (Long favourite : databaseMigrationSettings.favourites) {
            ContentValues values = new ContentValues();
            values.put("verbid", favourite);
            db.insert("favourite", null, values);
        }

        LinkedHashMap<Long, Long> history = databaseMigrationSettings.historyItems;
        // Iterates in insertion order, so history rows are written in the order they were read
        // from the old table.
        for (Long verbId : history.keySet()) {
            Long timeStamp = history.get(verbId);
            ContentValues values = new ContentValues();
            values.put("verbid", verbId);
            values.put("timestamp", timeStamp);
            db.insert("history", null, values);
        }
    }

    public static DatabaseMigrationSettings userDataFromOldDatabase(File databasePath, String databaseName) {
        SQLiteDatabase database = null;
        try {
            // A missing directory, no candidate file or any exception all end in null. The finally
            // block closes the database on every path, including the successful return.
            if (!databasePath.exists()) {
                return null;
            }
            List<File> oldDatabases = new ArrayList<>();
            // list() returns null if the path is not a directory or cannot be read. The loop then
            // throws, and the catch turns that into a null result.
            String[] databasePathFiles = databasePath.list();
            for (String file : databasePathFiles) {
                // A candidate must start with verbs, end in .db and differ from the current
                // database name. With current verbs3.db, the file verbs2.db qualifies, while
                // verbs3.db and verbs2.db-journal do not.
                if (!databaseName.equals(file) && file.endsWith(".db") && file.startsWith("verbs")) {
                    File fullName = new File(databasePath, file);
                    oldDatabases.add(fullName);
                }
            }
            if (oldDatabases.isEmpty()) {
                return null;
            }
            // Sorts by lastModified with the newest first, so index 0 is the most recently changed
            // old file and every other candidate is ignored.
            Collections.sort(oldDatabases, new FileDateDescendingComparator());

            // Open the most recent old database file, always read only.
            database = SQLiteDatabase.openDatabase(oldDatabases.get(0).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            List<Long> favourites = new ArrayList<>();
            Cursor cursor = database.query("favourite", new String[]{"verbid"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                long verbId = cursor.getLong(cursor.getColumnIndexOrThrow("verbid"));
                favourites.add(verbId);
            }
            cursor.close();

            LinkedHashMap<Long, Long> history = new LinkedHashMap<>();
            Cursor historyCursor = database.query("history", new String[]{"timestamp", "verbid"}, null, null, null, null, null, null);
            while (historyCursor.moveToNext()) {
                int verbIdColumnIndex = historyCursor.getColumnIndexOrThrow("verbid");
                int timestampColumnIndex = historyCursor.getColumnIndexOrThrow("timestamp");
                long verbId = historyCursor.getLong(verbIdColumnIndex);
                long timeStamp = historyCursor.getLong(timestampColumnIndex);
                // Keyed by verb id, so if the old table holds a verb twice, the later row's
                // timestamp replaces the earlier one but keeps the earlier position in the order.
                history.put(verbId, timeStamp);
            }
            historyCursor.close();

            return new DatabaseMigrationSettings(favourites, history);
        } catch (Exception e) {
            Log.e("VERBS", "An error occurred when getting migrations. " +
                    "Most likely old database which doesn't have favourites..", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return null;
    }
}
