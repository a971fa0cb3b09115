/*
 * Drives SettingsActivity under Robolectric. Tests choose spinner positions and radio buttons,
 * leave the screen, and then read the shared preferences and the result that the activity set. The
 * changed helper asserts that the screen finished with RESULT_OK, and it returns the "changed"
 * extra. History is read and written through VerbContentProvider's history URI. Night mode is
 * checked on the activity's own delegate after the main looper has run.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.ESSERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.insert;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.prefs;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.snackbarText;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Each id must name a RadioButton, or the cast throws ClassCastException; checking one button
     * is enough to select its choice.
     */
    private static void check(Activity activity, int... ids) {
        for (int id : ids) {
            ((RadioButton) activity.findViewById(id)).setChecked(true);
        }
    }

    private static boolean changed(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // A missing extra reads as false, so a screen that sets no flag counts as unchanged.
        return shadowOf(activity).getResultIntent().getBooleanExtra("changed", false);
    }

    @Test
    public void backSavesEachChoiceAndReportsWhetherAnythingChanged() {
        // Per the assertions below, translation position 5 must store "de" and audio speed
        // position 1 must store 75.
        SettingsActivity activity = open();
        ((Spinner) activity.findViewById(R.id.translation_spinner)).setSelection(5);
        ((Spinner) activity.findViewById(R.id.settings_audio_speed_spinner)).setSelection(1);
        check(activity, R.id.settings_descriptions_original, R.id.settings_sort_by_translated, R.id.settings_inc_conj_yes,
                R.id.settings_include_translation_no, R.id.settings_history_no, R.id.settings_verb_only_yes,
                R.id.settings_analytics_no, R.id.settings_settings_excludeoldpronouns_yes);
        // Only leaving by back saves the choices here; every assertion below is made against the
        // state after this press.
        activity.onBackPressed();
        assertTrue(changed(activity));

        SharedPreferences prefs = prefs();
        assertEquals("de", prefs.getString("translation_language", null));
        assertEquals(75, prefs.getInt("audio_speed", 0));
        // Each asserted value is the opposite of the fallback passed to getBoolean, so a key that
        // was never written fails the test instead of passing by default.
        assertFalse(prefs.getBoolean("descriptions_translated", true));
        assertFalse(prefs.getBoolean("sort_by_lang", true));
        assertTrue(prefs.getBoolean("include_conjugations", false));
        assertFalse(prefs.getBoolean("include_translation", true));
        assertFalse(prefs.getBoolean("use_history", true));
        assertTrue(prefs.getBoolean("verb_only_audio", false));
        assertFalse(prefs.getBoolean("allow_analytics", true));
        assertTrue(prefs.getBoolean("exclude_old_pronouns", false));

        // Reopened, the screen shows what was saved, and leaving it by up changes nothing.
        SettingsActivity again = open();
        assertEquals(5, ((Spinner) again.findViewById(R.id.translation_spinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) again.findViewById(R.id.settings_sort_by_translated)).isChecked());
        // With history switched off, the clear-history button is disabled.
        assertFalse(again.findViewById(R.id.settings_history_clear).isEnabled());
        // Leaving through the toolbar's home item, with nothing altered, must report changed as
        // false.
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertFalse(changed(again));
    }

    @Test
    public void nightModeIsSavedAndAppliedAtOnce() {
        SettingsActivity activity = open();
        ((Spinner) activity.findViewById(R.id.night_mode_spinner)).setSelection(1);
        // Runs pending main-looper tasks so that any posted selection callback has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 must store "YES" and switch the delegate's local night mode straight away,
        // without recreating the screen.
        assertEquals("YES", prefs().getString("night_mode_language", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.getDelegate().getLocalNightMode());
    }

    /**
     * Counts the rows the provider returns for the history URI, and closes the cursor afterwards.
     */
    private static int historyCount() {
        Cursor history = context().getContentResolver().query(VerbContentProvider.HISTORY_URI, new String[]{"italian"}, null, null, null);
        int count = history.getCount();
        history.close();
        return count;
    }

    @Test
    public void leavingKeepsTheHistoryWhileItIsOnAndClearHistoryEmptiesIt() {
        // History is left on by default, so leaving settings must keep this single row.
        insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(ESSERE), "timestamp", "1");
        open().onBackPressed();
        assertEquals(1, historyCount());

        SettingsActivity activity = open();
        // Clicking clear must show the snackbar text and leave no history rows.
        activity.findViewById(R.id.settings_history_clear).performClick();
        assertEquals("History cleared", snackbarText(activity));
        assertEquals(0, historyCount());
    }
}
