package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.utils.DatabaseMigration;

/**
 * Ships a prebuilt database assembled from raw resources rather than one built by onCreate. Before
 * use, call createDataBase and then openDataBase; the get*Database overrides return null until
 * openDataBase has run.
 */
public class ItalianVerbData extends SQLiteOpenHelper  {

    private final Context context;
    private SQLiteDatabase dataBase;

    /**
     * Changing this name makes checkDataBase fail on existing installs. That triggers a fresh
     * copy, a user-data migration and deletion of every other file in the database directory.
     */
    private static final String DB_NAME = "verbs37.db";

    private DatabaseMigration.DatabaseMigrationSettings migrationSettings = null;

    public ItalianVerbData(Context context) {
        // The version stays 1 and onUpgrade is empty; schema changes are delivered by renaming
        // DB_NAME instead.
        super(context, ItalianVerbData.DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Returns the directory that holds the database file.
     * */
    public File getDatabasePath() {
        File databaseFilePath = getDatabaseFilePath();
        return databaseFilePath.getParentFile();
    }

    public File getDatabaseFilePath() {
        return context.getDatabasePath(DB_NAME);
    }

    public void createDataBase() throws IOException{
        boolean dbExist = checkDataBase();

        if (dbExist) {
            //do nothing - database already exist
        } else {
            //Capturing user data needs to happen before otherwise it won't be accessible.
            migrationSettings = DatabaseMigration.userDataFromOldDatabase(getDatabasePath(), DB_NAME);
            copyDataBase();
            deleteOldDatabase();
        }

    }

    public void openDataBase() throws SQLException {
        dataBase = SQLiteDatabase.openDatabase(getDatabaseFilePath().getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        // The migrated user data is applied on every openDataBase call made on this instance, not
        // just once.
        if (migrationSettings != null)
            DatabaseMigration.insertUserData(migrationSettings, dataBase);
    }

    @Override
    public synchronized void close() {
        if (dataBase != null)
            dataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            // Opening is used as the existence test; any SQLiteException, including a corrupt
            // file, counts as missing and leads to a re-copy.
            checkDB = SQLiteDatabase.openDatabase(getDatabaseFilePath().getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            //database does't exist yet.
            Log.e("vtutor", "Unable to check for DB");
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    private void deleteOldDatabase() {
        // remove any old/previous databases
        File databaseDir = getDatabasePath();
        // Deletes every file in the database directory except DB_NAME, including journal files and
        // any other database stored there. list() returns null if the directory is unreadable.
        for (String databaseFile : databaseDir.list())
            if (!DB_NAME.equals(databaseFile))
                new File(databaseDir, databaseFile).delete();
    }

    /**
     * Copies the database from the raw resource parts into the database file,
     * from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;

        File databaseDir = getDatabasePath();
        if (!databaseDir.exists())
            databaseDir.mkdir();

        // Path to the database file
        String outFileName = getDatabaseFilePath().getAbsolutePath();

        //Open the empty db as the output stream
        myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the raw parts to the output file
        byte[] buffer = new byte[1024];
        // The database is stored as parts concatenated in this order; the byte order must match
        // the split.
        List<Integer> resources = Arrays.asList(R.raw.verb_aa, R.raw.verb_ab);

        try {
            for (int resourceId : resources) {
                myInput = context.getResources().openRawResource(resourceId);

                int length;
                // read returns -1 at end of stream; since the buffer is non-empty, 0 never appears
                // here.
                while ((length = myInput.read(buffer)) > 0){
                    myOutput.write(buffer, 0, length);
                }

                myInput.close();
            }

            myOutput.flush();
        } catch (IOException e) {
            // A part-written file is removed, so that the next start copies the database again.
            new File(outFileName).delete();
            throw e;
        } finally {
            //Close the streams
            if (myInput != null)
                myInput.close();
            myOutput.close();
        }

    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Returns the single connection opened by openDataBase instead of letting SQLiteOpenHelper
        // open its own.
        return dataBase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return dataBase;
    }

}
