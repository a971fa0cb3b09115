/*
 * Collects the SQLite table and column names, shared-preference keys and build-wide flags that the
 * app's classes reference as compile-time constants. Because it extends BaseColumns, any class
 * using it also gets the standard _ID and _COUNT column names. Several names repeat across tables:
 * verbid is the verb column in conjugation, favourite and history, and _id is the key column of
 * favourite and history.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
    public static final String VERB_TABLE_NAME = "verb";
    public static final String VERB_ITALIAN = "italian";
    public static final String VERB_SIMPLIFIED_ITALIAN = "simplified_italian";
    public static final String VERB_LOCALE_ENGLISH = "english";
    /**
     * Holds the same string as VERB_ITALIAN, so the Italian locale column and the Italian verb
     * column resolve to one column name.
     */
    public static final String VERB_LOCALE_ITALIAN = "italian";
    public static final String VERB_LOCALE_SPANISH = "spanish";
    public static final String VERB_LOCALE_FRENCH = "french";
    public static final String VERB_LOCALE_GERMAN = "german";
    public static final String VERB_LOCALE_PORTUGUESE = "portuguese";
    public static final String VERB_LOCALE_DUTCH = "dutch";
    public static final String VERB_LOCALE_ARABIC = "arabic";
    public static final String VERB_FAVOURITE_AVAILABLE = "favourite_available";

    public static final String CONJ_TABLE_NAME = "conjugation";
    /**
     * Table-qualified so that a query joining tables that each have an _id column can still name
     * this one without ambiguity.
     */
    public static final String CONJ_ID_FULL = "conjugation._id";
    public static final String CONJ_VERB_ID = "verbid";
    public static final String CONJ_TYPE = "conjugation_type_id";
    public static final String CONJ_PRONOUN = "pronoun";
    public static final String CONJ_ORDER = "conj_order";

    public static final String CONJ_DISPLAY = "display";
    /**
     * Qualified the same way, naming the pronoun column of a table called pronoun, unlike the
     * unqualified CONJ_PRONOUN.
     */
    public static final String CONJ_PRONOUN_FULL = "pronoun.pronoun";
    public static final String CONJ_VERB = "verb";

    public static final String VERB_SECTION_INDEX_TABLE_NAME = "verb_section_indexes";

    public static final String FAVOURITES_TABLE_NAME = "favourite";
    public static final String FAVOURITES_ID = "_id";
    public static final String FAVOURITES_VERB_ID = "verbid";

    public static final String HISTORY_TABLE_NAME = "history";
    public static final String HISTORY_ID = "_id";
    public static final String HISTORY_VERB_ID = "verbid";
    public static final String HISTORY_VERB_TIMESTAMP = "timestamp";

    // app preferences
    public static final String PREFERENCES_KEY = "com.vtutor.iv";
    /**
     * The selected verb's position, id, Italian form and English form are each stored in
     * preferences under their own key.
     */
    public static final String SELECTED_VERB_POSITION_KEY = "selectedVerbPosition";
    public static final String SELECTED_VERB_ID_KEY = "selectedVerbId";
    public static final String SELECTED_VERB_ITALIAN_KEY = "selectedVerbItalian";
    public static final String SELECTED_VERB_ENGLISH_KEY = "selectedVerbEnglish";

    public static final boolean ENABLE_ADS = true;
    public static final boolean ENABLE_AD_TESTING = false;

    public static final Integer HISTORY_ITEMS = 50;

    public static final String GA_ANALYTICS_KEY = "YOUR_GA_ANALYTICS_KEY";
    public static final String GA_ANALYTICS_KEY_PRO = "YOUR_GA_ANALYTICS_KEY_PRO";
}
