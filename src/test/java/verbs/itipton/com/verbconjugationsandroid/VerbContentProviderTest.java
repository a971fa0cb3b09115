/*
 * Queries VerbContentProvider through the test context's ContentResolver, covering verb lists, one
 * verb's conjugations, section letters, verb search, favourites, history, URI types and search
 * suggestions. URIs are built from BASE, and the path segment chooses the query: a number picks
 * one verb, while sections, search_verbs and search_suggest_query pick their lists. Suggestions
 * depend on the stored translation language, include_translation and include_conjugations. Tests
 * commit these preferences before querying, and they hold for the rest of that test.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.ESSERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.PARLARE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.insert;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.prefs;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerbContentProviderTest {
    /**
     * The authority must match the provider's registered authority, or the resolver finds no
     * provider.
     */
    private static final String BASE = "content://com.example.italianverbs.VerbContentProvider/verbs";

    /**
     * An instance field, so each test takes its resolver from that test's context.
     */
    private final ContentResolver resolver = context().getContentResolver();

    /**
     * Reads one named column from every row, then closes the cursor, so a cursor passed here
     * cannot be used again. getColumnIndexOrThrow throws if the provider leaves the column out.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private List<String> suggest(String query) {
        // The query text is appended unencoded, so " ESS " reaches the provider with its spaces.
        // The tests below expect the provider to trim it and to match regardless of case.
        Uri uri = Uri.parse(BASE + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + query);
        return column(resolver.query(uri, null, null, null, null), SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    @Test
    public void answersVerbsConjugationsSectionsFavouritesAndHistory() {
        // verb._id is qualified by table name, so the provider's verbs query must expose the verb
        // table under that name.
        Cursor verbs = resolver.query(VerbContentProvider.VERBS_URI, new String[]{"verb._id", "italian"}, null, null, "simplified_italian");
        assertEquals(List.of("avere", "essere", "finire", "parlare"), column(verbs, "italian"));

        Cursor conjugations = resolver.query(Uri.parse(BASE + "/" + PARLARE),
                new String[]{"_id", "pronoun", "verb", "conjugation_type_id"}, null, null, "conj_order");
        // Parlare has 93 conjugation rows ordered by conj_order. The fifth row, at position 4,
        // must be io parlo, with conjugation type 6.
        assertEquals(93, conjugations.getCount());
        conjugations.moveToPosition(4);
        assertEquals("io", conjugations.getString(1));
        assertEquals("parlo", conjugations.getString(2));
        assertEquals(6, conjugations.getInt(3));
        conjugations.close();

        Cursor sections = resolver.query(Uri.parse(BASE + "/sections"), new String[]{"section", "position"}, null, null, "position");
        // One section letter for each starting letter of the four verbs, in position order.
        assertEquals(List.of("A", "E", "F", "P"), column(sections, "section"));

        // The prefix "ess" must find only essere, whose english column holds "to be".
        Cursor search = resolver.query(Uri.parse(BASE + "/search_verbs/ess"), null, null, null, null);
        assertEquals(List.of("to be"), column(search, "english"));

        insert(VerbContentProvider.FAVOURITES_URI, "verbid", String.valueOf(PARLARE));
        insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(ESSERE), "timestamp", "1");
        Cursor favourites = resolver.query(VerbContentProvider.FAVOURITES_URI, new String[]{"distinct verb._id", "italian"}, null, null, null);
        assertEquals(List.of("parlare"), column(favourites, "italian"));
        Cursor history = resolver.query(VerbContentProvider.HISTORY_URI, new String[]{"italian"}, null, null, null);
        assertTrue(history.moveToFirst());
        assertEquals("essere", history.getString(0));
        // favourite_available is 0 for essere, because only parlare was made a favourite.
        assertEquals(0, history.getInt(history.getColumnIndexOrThrow("favourite_available")));
        history.close();

        // A null projection, as any client may pass, still answers.
        Cursor all = resolver.query(VerbContentProvider.FAVOURITES_URI, null, null, null, null);
        assertEquals(1, all.getCount());
        all.close();
        all = resolver.query(Uri.parse(BASE + "/" + PARLARE), null, null, null, null);
        assertEquals(93, all.getCount());
        all.close();

        // delete returns the number of rows removed. The selection removes parlare's favourite,
        // and a null selection removes all history, which here is one row.
        assertEquals(1, resolver.delete(VerbContentProvider.FAVOURITES_URI, "verbid = ?", new String[]{String.valueOf(PARLARE)}));
        assertEquals(1, resolver.delete(VerbContentProvider.HISTORY_URI, null, null));
    }

    @Test
    public void namesTheTypeOfEachUriAndRefusesUnknownUris() {
        // List URIs give a dir type; a numeric verb id gives an item type.
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.verbs", resolver.getType(VerbContentProvider.VERBS_URI));
        assertEquals("vnd.android.cursor.item/com.example.italianverbs.verbs", resolver.getType(Uri.parse(BASE + "/4")));
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.search", resolver.getType(Uri.parse(BASE + "/search_suggest_query/x")));
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.verbsearch", resolver.getType(Uri.parse(BASE + "/search_verbs")));
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.sectionindexes", resolver.getType(Uri.parse(BASE + "/sections")));
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.favourites", resolver.getType(VerbContentProvider.FAVOURITES_URI));
        assertEquals("vnd.android.cursor.dir/com.example.italianverbs.history", resolver.getType(VerbContentProvider.HISTORY_URI));
        // Both the insert into verbs and the delete from sections must throw
        // IllegalArgumentException. If either succeeds, fail ends the test.
        try {
            insert(VerbContentProvider.VERBS_URI, "italian", "x");
            fail("insert into verbs");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(Uri.parse(BASE + "/sections"), null, null);
            fail("delete from sections");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void suggestsByItalianByChosenTranslationAndByConjugatedForm() {
        insert(VerbContentProvider.FAVOURITES_URI, "verbid", String.valueOf(PARLARE));
        // With French chosen, "parler" must match parlare through its translation and return
        // exactly one suggestion.
        prefs().edit().putString("translation_language", "fr").commit();

        Cursor cursor = resolver.query(Uri.parse(BASE + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/parler"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("parlare", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("parler", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        // A favourite gets the favourite icon as icon 2. Its intent data carries the Italian, the
        // localised text, id 4 and favourite=1.
        assertEquals(R.mipmap.ic_favorite_white_24dp, cursor.getInt(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_2)));
        assertEquals("data://lookup?language=parlare&localised=parler&id=4&favourite=1",
                cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        cursor.close();

        assertEquals(List.of("essere"), suggest(" ESS "));
        // A conjugated form such as parliamo matches only once include_conjugations is true.
        assertEquals(List.of(), suggest("parliamo"));
        prefs().edit().putBoolean("include_conjugations", true).commit();
        assertEquals(List.of("parlare"), suggest("parliamo"));
    }

    /** Each where clause must get as many arguments as it has placeholders, or the query fails. */
    @Test
    public void searchArgumentsMatchTheWhereClauseWithAndWithoutTranslationAndConjugations() {
        // Each pass sets include_translation back to true, because the previous pass ended with it
        // false. With it true, "speak" finds parlare; with it false, "speak" finds nothing, while
        // the Italian prefix "fin" still finds finire.
        for (boolean conjugations : new boolean[]{false, true}) {
            prefs().edit().putBoolean("include_conjugations", conjugations)
                    .putBoolean("include_translation", true).commit();
            assertEquals(List.of("parlare"), suggest("speak"));
            // For search_verbs only a non-null cursor is required, so it is enough that the query
            // runs.
            assertNotNull(resolver.query(Uri.parse(BASE + "/search_verbs/speak"), null, null, null, null));

            prefs().edit().putBoolean("include_translation", false).commit();
            assertEquals(List.of(), suggest("speak"));
            assertEquals(List.of("finire"), suggest("fin"));
        }
    }
}
