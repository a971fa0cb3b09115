/*
 * Exposes a bundled verb database through Android's content provider interface. A static block
 * builds the authority, the public URIs and the URI matcher, and each operation dispatches on the
 * matched code. onCreate opens the database through ItalianVerbData; query then reads it for
 * search suggestions, plain search results, one verb's conjugations, section indexes, favourites
 * and history, while insert and delete write only the favourite and history tables. Search reads
 * shared preferences for whether to include conjugations, whether to include translations and
 * which translation language to use, falling back to the device language. Query failures are
 * logged to Crashlytics and return null instead of throwing.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class VerbContentProvider extends ContentProvider {
    /**
     * Match codes returned by sURIMatcher; query, delete, getType and insert all switch on them,
     * so each value must stay unique.
     */
    public static final int VERBS = 100;
    public static final int VERB_ID = 110;
    public static final int VERB_SEARCH = 120;
    public static final int VERB_SEARCH_VERBS = 130;
    public static final int VERB_SECTION_INDEXES = 140;
    public static final int VERB_FAVOURITES = 150;
    public static final int VERB_HISTORY = 160;

    // base name from which the provider authority and content types are built
    private static final String AUTHORITY = "com.example.italianverbs";
    /**
     * First path segment shared by every URI this provider matches; the favourites, history,
     * search and section paths all sit under it.
     */
    private static final String VERBS_BASE_PATH = "verbs";
    // URI's
    public static Uri VERBS_URI = null;
    public static Uri FAVOURITES_URI = null;
    public static Uri HISTORY_URI = null;

    /**
     * A URI that matches no registered pattern yields NO_MATCH, which delete and insert reject,
     * getType maps to null and query routes to its default verb listing.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Opened in onCreate and reopened by the non-search query branch if it turns out to be null or
     * not readable.
     */
    private ItalianVerbData database;
    private SharedPreferences prefs;

    static {
        // The provider authority is the base name with the class name appended, while getType
        // builds its MIME subtypes from the bare base name.
        String authority = String.format("%s.VerbContentProvider", AUTHORITY);

        String verbsUri = String.format("content://%s/%s", authority, VERBS_BASE_PATH);
        String favouritesUri = String.format("content://%s/%s/favourites", authority, VERBS_BASE_PATH);
        String historyUri = String.format("content://%s/%s/history", authority, VERBS_BASE_PATH);
        // Construct the URI's
        FAVOURITES_URI = Uri.parse(favouritesUri);
        VERBS_URI = Uri.parse(verbsUri);
        HISTORY_URI = Uri.parse(historyUri);

        // A "#" segment matches only digits and "*" matches any one segment. For example, verbs/42
        // gives VERB_ID, and the suggestion path followed by a search term gives VERB_SEARCH.
        sURIMatcher.addURI(authority, VERBS_BASE_PATH, VERBS);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/#", VERB_ID);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, VERB_SEARCH);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", VERB_SEARCH);
        // The "search_verbs" paths return plain database rows rather than the suggestion-shaped
        // cursor built for VERB_SEARCH.
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "search_verbs", VERB_SEARCH_VERBS);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "search_verbs" + "/*", VERB_SEARCH_VERBS);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "sections", VERB_SECTION_INDEXES);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "favourites", VERB_FAVOURITES);
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "history", VERB_HISTORY);
    }

    public VerbContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // If copying or opening the database throws IOException, the provider reports a failed
        // start by returning false, and prefs is left unset.
        try {
            // Create the database if it doesn't exist and open it
            initDatabase();

            // Stores the app's private preferences file; the search branch of query reads the same
            // file again on each call.
            prefs = getContext().getSharedPreferences(
                    AppUtils.getPreferencesKey(getContext()), Context.MODE_PRIVATE);
        } catch (IOException e) {
            Log.e("example", "Unable to copy database");
            return false;
        }

        return true;
    }

    /**
     * Called from onCreate and again from query when the database handle is missing. It builds the
     * helper, creates the database file if needed, then opens it, and that order matters because
     * opening needs the file to exist.
     */
    private void initDatabase() throws IOException {
        database = new ItalianVerbData(getContext());
        database.createDataBase();
        database.openDataBase();
    }

    /**
     * Returns a new array one entry longer than the input, with the favourite id aliased as
     * favourite_available in the last slot; the caller's array is never changed. For example,
     * {"verb._id", "italian"} becomes three entries with the alias last.
     */
    private String[] addFavouriteToProjections(String[] projection) {
        String[] projections;

        // A null projection normally means all columns, but here it becomes a one-element array,
        // so the query selects only favourite_available.
        if (projection == null) {
            projections = new String[1];
        } else {
            projections = Arrays.copyOf(projection, projection.length + 1);
        }

        // Callers must join the favourite table, because this entry refers to favourite._id; a
        // non-null value means the verb has a favourite row.
        projections[projections.length-1] = "favourite._id as 'favourite_available'";

        return projections;
    }

    /**
     * Splits into two paths. Search codes build their own columns, filter, grouping, order and
     * limit from the URI's last segment and the preferences, ignoring the caller's projection,
     * selection and sort order. Every other code picks tables per URI and passes the caller's
     * arguments through. On any exception the method logs the caller's arguments and returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = sURIMatcher.match(uri);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Both search codes share the database query and differ only in what they return: raw rows
        // for VERB_SEARCH_VERBS, suggestion rows for VERB_SEARCH.
        if (uriType == VERB_SEARCH || uriType == VERB_SEARCH_VERBS) {
            String query;
            String where;
            String[] args;

            // The last path segment is the search text, trimmed. It is empty only when the URI has
            // no path segments, and an empty text turns every pattern below into "%%", which
            // matches any non-null value.
            if (uri.getLastPathSegment() == null) {
                query = "";
            } else {
                query = uri.getLastPathSegment().trim();
            }

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] columns;
            builder.setDistinct(true);
            SharedPreferences prefs = getContext().getSharedPreferences(
                    AppUtils.getPreferencesKey(getContext()), Context.MODE_PRIVATE);

            // Defaults: no translation language chosen, conjugations excluded, translations
            // included. An empty language falls through to the device-language checks in the
            // chains below.
            String selectedTranslationLanguage = prefs.getString("translation_language", "");
            boolean includeConjugations = prefs.getBoolean("include_conjugations", false);
            boolean includeTranslation = prefs.getBoolean("include_translation", true);

            // With conjugations included, the conjugation table is joined and its verb column
            // becomes searchable, so a search for an inflected form can still find its infinitive.
            if (includeConjugations) {
                columns = new String[] {
                        "verb._id",
                        "italian",
                        "english",
                        "dutch",
                        "spanish",
                        "french",
                        "german",
                        "portuguese",
                        "arabic",
                        "verb"
                };
                // Adds favourite_available, which the suggestion loop below reads with
                // getColumnIndexOrThrow, so both column lists must keep it.
                columns = addFavouriteToProjections(columns);
                // Joining conjugation yields one row per conjugated form; the query's group-by on
                // verb._id folds those back to one row per verb.
                builder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid LEFT OUTER JOIN conjugation ON (verb._id = conjugation.verbid)");

                // Add a where args based on the current locale being using to search for verbs in
                if (!includeTranslation) {
                    where = "italian like ? OR simplified_italian like ? OR verb like ?";
                } else if ("en".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR english like ? OR verb like ?";
                } else if ("fr".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR french like ? OR verb like ?";
                } else if ("de".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR german like ? OR verb like ?";
                } else if ("es".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR spanish like ? OR verb like ?";
                } else if ("pt".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR portuguese like ? OR verb like ?";
                } else if ("it".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR italian like ? OR verb like ?";
                } else if ("nl".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR dutch like ? OR verb like ?";
                } else if ("ar".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR arabic like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                    where = "italian like ? OR simplified_italian like ? OR dutch like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                    where = "italian like ? OR simplified_italian like ? OR spanish like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                    where = "italian like ? OR simplified_italian like ? OR italian like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                    where = "italian like ? OR simplified_italian like ? OR french like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                    where = "italian like ? OR simplified_italian like ? OR german like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                    where = "italian like ? OR simplified_italian like ? OR portuguese like ? OR verb like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                    where = "italian like ? OR simplified_italian like ? OR arabic like ? OR verb like ?";
                } else {
                    where = "italian like ? OR simplified_italian like ? OR english like ? OR verb like ?";
                }

                // The argument count must equal the number of placeholders in the chosen where
                // clause: four with a translation column, three without. Each argument wraps the
                // text in "%" for a contains-match, so "and" becomes "%and%".
                if (includeTranslation) {
                    args = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%", "%" + query + "%"};
                } else {
                    args = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%"};
                }
            } else {
                // Without conjugations, only the verb table and its favourite join are searched,
                // so every where clause below has one placeholder fewer than in the branch above.
                columns = new String[] {
                        "verb._id",
                        "italian",
                        "english",
                        "dutch",
                        "spanish",
                        "french",
                        "german",
                        "portuguese",
                        "arabic"
                };
                columns = addFavouriteToProjections(columns);
                builder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");

                // Add a where args based on the current locale being using to search for verbs in
                if (!includeTranslation) {
                    where = "italian like ? OR simplified_italian like ?";
                } else if ("en".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR english like ?";
                } else if ("fr".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR french like ?";
                } else if ("de".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR german like ?";
                } else if ("es".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR spanish like ?";
                } else if ("pt".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR portuguese like ?";
                } else if ("it".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR italian like ?";
                } else if ("nl".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR dutch like ?";
                } else if ("ar".equals(selectedTranslationLanguage)) {
                    where = "italian like ? OR simplified_italian like ? OR arabic like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                    where = "italian like ? OR simplified_italian like ? OR dutch like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                    where = "italian like ? OR simplified_italian like ? OR spanish like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                    where = "italian like ? OR simplified_italian like ? OR italian like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                    where = "italian like ? OR simplified_italian like ? OR french like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                    where = "italian like ? OR simplified_italian like ? OR german like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                    where = "italian like ? OR simplified_italian like ? OR portuguese like ?";
                } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                    where = "italian like ? OR simplified_italian like ? OR arabic like ?";
                } else {
                    where = "italian like ? OR simplified_italian like ? OR english like ?";
                }

                // Three placeholders when a translation column is searched, otherwise two for the
                // Italian and simplified Italian columns.
                if (includeTranslation) {
                    args = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%"};
                } else {
                    args = new String[]{"%" + query + "%", "%" + query + "%"};
                }
            }
            // Groups by verb._id, orders by simplified_italian and caps the result at 100 rows,
            // passed as a string as the builder expects.
            builder.setDistinct(true);

            Cursor cursor = null;

            try {
                cursor = builder.query(database.getReadableDatabase(), columns, where,
                        args, "verb._id", null,
                        "simplified_italian",
                        "100"); // max results
            } catch (Exception ex) {
                // Failure path: the logged projection, selection, arguments and sort order are the
                // caller's values, not the columns and filter built above, so each value is joined
                // with a trailing comma.
                String projectionsSelected = "";

                if (projection != null) {
                    StringBuilder projectionsBuilder = new StringBuilder();

                    for (String s : projection) {
                        projectionsBuilder.append(s);
                        projectionsBuilder.append(",");
                    }

                    projectionsSelected = projectionsBuilder.toString();
                }

                String selectionArgsSelected = "";

                if (selectionArgs != null) {
                    StringBuilder selectionArgsBuilder = new StringBuilder();

                    for (String s : selectionArgs) {
                        selectionArgsBuilder.append(s);
                        selectionArgsBuilder.append(",");
                    }

                    selectionArgsSelected = selectionArgsBuilder.toString();
                }

                crashlytics.log("Projection: " + projectionsSelected);
                crashlytics.log("Selection: " + selection);
                crashlytics.log("Selection args: " + selectionArgsSelected);
                crashlytics.log("Sort order: " + sortOrder);
                crashlytics.log("Uri: " + (uri == null ? "" : uri.toString()));
                crashlytics.recordException(ex);
                return null;
            }

            // Raw rows keep the database column names, including favourite_available, for callers
            // that bind them directly.
            if (uriType == VERB_SEARCH_VERBS) {
                return cursor;
            } else {
                // Column set expected by Android search suggestions: two icons, two text lines and
                // the intent data that is delivered when a suggestion is picked.
                String[] cols = {"_id",
                        SearchManager.SUGGEST_COLUMN_ICON_1,
                        SearchManager.SUGGEST_COLUMN_ICON_2,
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                };
                MatrixCursor newCursor = new MatrixCursor(cols);

                String italian, english, localised, dutch, spanish, french,
                        german, portuguese, arabic;
                Integer id;
                boolean isFavourite = false;

                // Walks every row from the first until past the end; an empty result leaves the
                // suggestion cursor empty.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Indexes are looked up on each row, although they are the same for every row
                    // of this cursor.
                    final int idIdx = cursor.getColumnIndex("_id");
                    final int italianIdx = cursor.getColumnIndex("italian");
                    final int englishIdx = cursor.getColumnIndex("english");
                    final int dutchIdx = cursor.getColumnIndex("dutch");
                    final int frenchIdx = cursor.getColumnIndex("french");
                    final int germanIdx = cursor.getColumnIndex("german");
                    final int spanishIdx = cursor.getColumnIndex("spanish");
                    final int portugueseIdx = cursor.getColumnIndex("portuguese");
                    final int arabicIdx = cursor.getColumnIndex("arabic");
                    // Unlike the other lookups, this one throws IllegalArgumentException if the
                    // alias is missing, and that exception is not caught here.
                    final int favouriteIdx = cursor.getColumnIndexOrThrow("favourite_available");

                    // A row is skipped, not failed, when any of these columns cannot be found; the
                    // cursor must still advance before continuing, or the loop would never end.
                    if (idIdx == -1 || englishIdx == -1 || dutchIdx == -1 || frenchIdx == -1 || germanIdx == -1 ||
                            italianIdx == -1 || portugueseIdx == -1 || spanishIdx == -1) {
                        cursor.moveToNext();
                        continue;
                    }

                    id = cursor.getInt(idIdx);
                    dutch = cursor.getString(dutchIdx);
                    french = cursor.getString(frenchIdx);
                    english = cursor.getString(englishIdx);
                    german = cursor.getString(germanIdx);
                    italian = cursor.getString(italianIdx);
                    spanish = cursor.getString(spanishIdx);
                    portuguese = cursor.getString(portugueseIdx);
                    arabic = cursor.getString(arabicIdx);

                    // A favourite row id of 1 or more marks the verb as a favourite.
                    isFavourite = cursor.getInt(favouriteIdx) >= 1;

                    // Get the right translation based on the locale
                    if ("en".equals(selectedTranslationLanguage)) {
                        localised = english;
                    } else if ("fr".equals(selectedTranslationLanguage)) {
                        localised = french;
                    } else if ("de".equals(selectedTranslationLanguage)) {
                        localised = german;
                    } else if ("es".equals(selectedTranslationLanguage)) {
                        localised = spanish;
                    } else if ("pt".equals(selectedTranslationLanguage)) {
                        localised = portuguese;
                    } else if ("it".equals(selectedTranslationLanguage)) {
                        localised = italian;
                    } else if ("nl".equals(selectedTranslationLanguage)) {
                        localised = dutch;
                    } else if ("ar".equals(selectedTranslationLanguage)) {
                        localised = arabic;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        localised = dutch;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        localised = spanish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        localised = italian;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        localised = french;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                        localised = german;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        localised = portuguese;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                        localised = arabic;
                    } else {
                        localised = english;
                    }

                    // Packs the Italian form, the shown translation, the verb id and a 0/1
                    // favourite flag as query parameters of the intent data. The values are
                    // inserted without URL encoding.
                    String intent = String.format(Locale.US, "data://lookup?language=%s&localised=%s&id=%s&favourite=%d",
                            italian, localised, id.toString(), (isFavourite ? 1 : 0));

                    // The first icon is always blank; the second shows the favourite icon only for
                    // favourites, so suggestions line up whether or not they are marked.
                    Object[] datum = new Object[] { id, R.mipmap.blank, isFavourite ? R.mipmap.ic_favorite_white_24dp : R.mipmap.blank, italian, localised , intent};
                    newCursor.addRow(datum);

                    cursor.moveToNext();
                }
                // The database cursor is closed once copied, since the caller receives only the
                // MatrixCursor.
                cursor.close();

                return newCursor;
            }
        } else {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String[] columns;

            // Only the table set and projection vary here; the caller's selection, arguments and
            // sort order are passed through unchanged.
            switch (uriType) {
                case VERB_SECTION_INDEXES:
                    queryBuilder.setTables("verb_section_indexes");
                    break;
                case VERB_ID:
                    // The caller's projection array is rewritten in place. Both joined tables can
                    // carry these names, so they are qualified to the intended table. A null
                    // projection selects every column.
                    for (int i = 0; projection != null && i < projection.length; i++) {
                        String column = projection[i];

                        if ("pronoun".equals(column)) {
                            projection[i] = "pronoun.pronoun";
                        } else if ("_id".equals(column)) {
                            projection[i] = "conjugation._id";
                        }
                    }

                    queryBuilder.setTables("conjugation LEFT OUTER JOIN pronoun ON conjugation.pronounid=pronoun._id");
                    // The verb id is spliced straight into the where clause; because VERB_ID
                    // matches only digit segments, the value is always numeric.
                    queryBuilder.appendWhere(String.format("%s = %s", "verbid", uri.getLastPathSegment()));
                    break;
                case VERB_FAVOURITES:
                    // Every row of this join is a favourite, so the aliased favourite id is
                    // replaced with a constant 1.
                    columns = addFavouriteToProjections(projection);
                    columns[columns.length - 1] = "1 as 'favourite_available'";

                    // The join condition is carried inside the tables text instead of an explicit
                    // JOIN.
                    queryBuilder.setTables("favourite, verb where favourite.verbid = verb._id");
                    projection = columns;
                    break;
                case VERB_HISTORY:
                    // History rows must match a verb (inner join), while the favourite join is
                    // optional, so favourite_available is null for verbs that are not favourites.
                    projection = addFavouriteToProjections(projection);
                    queryBuilder.setTables("history INNER JOIN verb ON history.verbid = verb._id LEFT OUTER JOIN favourite ON history.verbid = favourite.verbid");
                    break;
                default:
                    // Reached for VERBS and for any unmatched URI, which therefore lists verbs
                    // with their favourite flag rather than failing.
                    projection = addFavouriteToProjections(projection);
                    queryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");
            }

            try {
                // Reopens the database before querying if it was never set up or is not readable;
                // an IOException from reopening falls into the catch below and returns null.
                if (database == null) {
                    crashlytics.log("Database is null");
                    initDatabase();
                } else if (database.getReadableDatabase() == null) {
                    crashlytics.log("Readable is null");
                    initDatabase();
                }

                // No group-by or having clause; the caller's sort order applies.
                Cursor cursor = queryBuilder.query(database.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

                // Make sure that potential listeners are getting notified
                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                return cursor;
            } catch (Exception ex) {
                // Same diagnostics as the search failure path: the logged projection is the one
                // after any rewriting or favourite column added above.
                String projectionsSelected = "";

                if (projection != null) {
                    StringBuilder projectionsBuilder = new StringBuilder();

                    for (String s : projection) {
                        projectionsBuilder.append(s);
                        projectionsBuilder.append(",");
                    }

                    projectionsSelected = projectionsBuilder.toString();
                }

                String selectionArgsSelected = "";

                if (selectionArgs != null) {
                    StringBuilder selectionArgsBuilder = new StringBuilder();

                    for (String s : selectionArgs) {
                        selectionArgsBuilder.append(s);
                        selectionArgsBuilder.append(",");
                    }

                    selectionArgsSelected = selectionArgsBuilder.toString();
                }

                crashlytics.log("Projection: " + projectionsSelected);
                crashlytics.log("Selection: " + selection);
                crashlytics.log("Selection args: " + selectionArgsSelected);
                crashlytics.log("Sort order: " + sortOrder);
                crashlytics.log("Uri: " + (uri == null ? "" : uri.toString()));
                crashlytics.recordException(ex);
                return null;
            }
        }
    }

    /**
     * Only the favourite and history tables can be deleted from; the caller's selection picks the
     * rows, and a null selection removes every row of that table. Other URIs throw
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case VERB_FAVOURITES:
                rowsDeleted = database.getWritableDatabase().delete("favourite", selection, selectionArgs);
                break;
            case VERB_HISTORY:
                rowsDeleted = database.getWritableDatabase().delete("history", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the given URI are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null); // notify observers

        return rowsDeleted;
    }

    /**
     * Returns a directory type for list URIs and an item type for a single verb, or null for
     * unmatched URIs. For example, VERB_ID gives the item type with subtype ending in ".verbs".
     */
    @Override
    public String getType(Uri uri) {
        String contentType = null;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case VERBS:
                contentType = String.format("vnd.android.cursor.dir/%s.verbs", AUTHORITY);
                break;
            case VERB_ID:
                contentType = String.format("vnd.android.cursor.item/%s.verbs", AUTHORITY);
                break;
            case VERB_SEARCH:
                contentType = String.format("vnd.android.cursor.dir/%s.search", AUTHORITY);
                break;
            case VERB_SEARCH_VERBS:
                contentType = String.format("vnd.android.cursor.dir/%s.verbsearch", AUTHORITY);
                break;
            case VERB_SECTION_INDEXES:
                contentType = String.format("vnd.android.cursor.dir/%s.sectionindexes", AUTHORITY);
                break;
            case VERB_FAVOURITES:
                contentType = String.format("vnd.android.cursor.dir/%s.favourites", AUTHORITY);
                break;
            case VERB_HISTORY:
                contentType = String.format("vnd.android.cursor.dir/%s.history", AUTHORITY);
                break;
        }

        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null unless a row is written, so callers get null for a failed insert.
        Uri resultUri = null;
        long id = 0;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case VERB_HISTORY:
                // insert returns the new row id, or -1 on failure; only a positive id produces a
                // result URI and a change notification.
                id = database.getWritableDatabase().insert("history", "", values);
                if (id > 0) {
                    // The result URI is the history URI with the new row id appended; observers of
                    // that URI are notified.
                    resultUri = ContentUris.withAppendedId(HISTORY_URI, id);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
                break;
            case VERB_FAVOURITES:
                id = database.getWritableDatabase().insert("favourite", "", values);
                if (id > 0) {
                    // Same pattern as history, for the favourite table.
                    resultUri = ContentUris.withAppendedId(FAVOURITES_URI, id);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
                break;
            default:
                // Only history and favourites accept inserts; verbs, conjugations and section
                // indexes are read-only through this provider.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resultUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every URI reports zero changed rows, and no change notification is sent.
        int rowsUpdated = 0;

        // Updates are not supported
        return rowsUpdated;
    }
}
