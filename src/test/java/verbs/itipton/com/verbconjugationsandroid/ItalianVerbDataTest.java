/*
 * Checks, under Robolectric, how ItalianVerbData installs its bundled verb database. The file it
 * writes must be the two raw parts joined in order. Favourites and history from an older database
 * must carry over, and the old file must then be removed. A file that is not a database must be
 * replaced. The helpers read a raw resource into bytes, flatten a query result into a string, and
 * run create-then-open before any query is made.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.ESSERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.PARLARE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ItalianVerbDataTest {

    /**
     * Reads a raw resource wholly into memory, and the stream is closed even if reading fails.
     */
    private static byte[] raw(int id) throws Exception {
        try (InputStream in = context().getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // Each row becomes its first column, then "@" and the second column when more than
                // one column is selected, then a space. For example, history rows (2, 300) and (4,
                // 200) give "2@300 4@200".
                rows.append(cursor.getString(0)).append(cursor.getColumnCount() > 1 ? "@" + cursor.getString(1) : "").append(' ');
            }
        }
        // trim drops the space after the last row, so an empty result gives "".
        return rows.toString().trim();
    }

    /**
     * createDataBase must run before openDataBase, because opening expects the installed file to
     * be in place.
     */
    private static ItalianVerbData install() throws Exception {
        ItalianVerbData data = new ItalianVerbData(context());
        data.createDataBase();
        data.openDataBase();
        return data;
    }

    @Test
    public void firstStartInstallsTheDatabaseFromItsTwoParts() throws Exception {
        ItalianVerbData data = new ItalianVerbData(context());
        data.createDataBase();
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        parts.write(raw(R.raw.verb_aa));
        parts.write(raw(R.raw.verb_ab));
        // The installed file must equal verb_aa followed by verb_ab byte for byte, so the order in
        // which the parts are written matters.
        assertArrayEquals(parts.toByteArray(), Files.readAllBytes(data.getDatabaseFilePath().toPath()));

        data.openDataBase();
        assertEquals("avere essere finire parlare", rows(data.getReadableDatabase(), "SELECT italian FROM verb ORDER BY _id"));
        data.close();
    }

    @Test
    public void favouritesAndHistoryMoveOverFromAnOlderDatabaseWhichIsThenDeleted() throws Exception {
        // The current database name is used only to locate the app's database folder; the older
        // file is made beside it.
        File dir = context().getDatabasePath("verbs37.db").getParentFile();
        dir.mkdirs();
        File oldFile = new File(dir, "verbs36.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
        old.execSQL("CREATE TABLE favourite (_id INTEGER PRIMARY KEY, verbid INTEGER)");
        old.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, verbid INTEGER, timestamp INTEGER)");
        ContentValues favourite = new ContentValues();
        favourite.put("verbid", PARLARE);
        old.insert("favourite", null, favourite);
        // Essere is written twice, at 100 and 300. The assertion below expects one row per verb,
        // with essere keeping only 300.
        for (long[] row : new long[][]{{ESSERE, 100}, {PARLARE, 200}, {ESSERE, 300}}) {
            ContentValues history = new ContentValues();
            history.put("verbid", row[0]);
            history.put("timestamp", row[1]);
            old.insert("history", null, history);
        }
        old.close();

        ItalianVerbData data = install();
        SQLiteDatabase db = data.getReadableDatabase();
        assertEquals("4", rows(db, "SELECT verbid FROM favourite"));
        assertEquals("2@300 4@200", rows(db, "SELECT verbid, timestamp FROM history ORDER BY verbid"));
        assertFalse(oldFile.exists());
        data.close();
    }

    @Test
    public void aCorruptDatabaseFileIsCopiedAgain() throws Exception {
        File file = context().getDatabasePath("verbs37.db");
        file.getParentFile().mkdirs();
        // Plain text at the database path cannot be opened as SQLite, so install must copy the
        // bundled data again, which gives four verbs.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a database, just some text that is long enough".getBytes());
        }
        ItalianVerbData data = install();
        assertEquals("4", rows(data.getReadableDatabase(), "SELECT count(*) FROM verb"));
        data.close();
    }
}
