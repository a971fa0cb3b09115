package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.AVERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.ESSERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.FINIRE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.PARLARE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.insert;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.openVerb;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.prefs;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.texts;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * AppCompat keeps each activity it has not seen destroyed in a static list, and recreates them
     * all when the app's night mode changes. Those of earlier tests ended with their test.
     */
    @Before
    public void forgetActivitiesOfEarlierTests() {
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private static ListView list(Activity activity, int containerId) {
        return activity.findViewById(containerId).findViewById(android.R.id.list);
    }

    private static void assertOpens(Intent intent, long id, String language, String localised, boolean favourite) {
        assertEquals(ConjugationsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("selectedVerbId", -1));
        assertEquals(language, intent.getStringExtra("selectedVerbLanguage"));
        assertEquals(localised, intent.getStringExtra("selectedVerbLocalised"));
        assertEquals(favourite, intent.getBooleanExtra("selectedVerbIsFavourite", !favourite));
    }

    @Test
    public void startShowsTheFavouritesAndTheHistoryWithTheFavouriteMark() {
        insert(VerbContentProvider.FAVOURITES_URI, "verbid", String.valueOf(PARLARE));
        insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(PARLARE), "timestamp", "2");
        insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(ESSERE), "timestamp", "1");
        Activity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();

        ListView favourites = list(activity, R.id.favourites_container);
        ListView history = list(activity, R.id.history_container);
        waitFor(() -> favourites.getCount() == 1 && history.getCount() == 2);
        assertEquals(List.of("parlare"), texts(favourites, R.id.main));
        assertEquals(List.of("to speak"), texts(favourites, R.id.translation));
        assertEquals(List.of("parlare", "essere"), texts(history, R.id.main));
        assertEquals(List.of("visible", "gone"), texts(history, R.id.verb_favourite));

        // A verb viewed later shows up in the open history list.
        openVerb(AVERE, "avere", "to have", false);
        waitFor(() -> history.getCount() == 3);
        assertEquals(List.of("avere", "parlare", "essere"), texts(history, R.id.main));
    }

    @Test
    public void pickedSuggestionOpensTheVerb() {
        Cursor suggestions = context().getContentResolver().query(Uri.parse(
                "content://com.example.italianverbs.VerbContentProvider/verbs/search_suggest_query/speak"), null, null, null, null);
        assertTrue(suggestions.moveToFirst());
        String data = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        suggestions.close();

        Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse(data), context(), IndexActivity.class);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, picked).setup();
        assertOpens(shadowOf(controller.get()).getNextStartedActivity(), PARLARE, "parlare", "to speak", false);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("data://lookup?language=essere&localised=to%20be&id=2&favourite=1")));
        assertOpens(shadowOf(controller.get()).getNextStartedActivity(), ESSERE, "essere", "to be", true);
    }

    /** Sorted by Italian, by the chosen translation, or by the device's language when none is chosen. */
    @Test
    public void favouritesFollowTheSortSettingAndAClickOpensTheVerb() {
        for (long id : new long[]{AVERE, ESSERE, FINIRE, PARLARE}) {
            insert(VerbContentProvider.FAVOURITES_URI, "verbid", String.valueOf(id));
        }
        Activity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView favourites = list(activity, R.id.favourites_container);
        waitFor(() -> favourites.getCount() == 4);
        assertEquals(List.of("avere", "essere", "finire", "parlare"), texts(favourites, R.id.main));

        prefs().edit().putBoolean("sort_by_lang", false).putString("translation_language", "de").commit();
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView german = list(activity, R.id.favourites_container);
        waitFor(() -> german.getCount() == 4);
        assertEquals(List.of("beenden", "haben", "sein", "sprechen"), texts(german, R.id.main));

        german.performItemClick(german.getChildAt(0), 0, german.getAdapter().getItemId(0));
        assertOpens(shadowOf(activity).getNextStartedActivity(), FINIRE, "finire", "beenden", true);

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            prefs().edit().putString("translation_language", "").commit();
            activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
            ListView spanish = list(activity, R.id.favourites_container);
            waitFor(() -> spanish.getCount() == 4);
            assertEquals(List.of("hablar", "ser", "tener", "terminar"), texts(spanish, R.id.main));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void settingsOpenFromTheMenuAndAChangedResultAppliesNightMode() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(SettingsActivity.SETTINGS_REQUEST_CODE, settings.requestCode);

        prefs().edit().putString("night_mode_language", "YES").commit();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("changed", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, AppCompatDelegate.getDefaultNightMode());

        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("changed", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("recreated", activity.isDestroyed());
    }
}
