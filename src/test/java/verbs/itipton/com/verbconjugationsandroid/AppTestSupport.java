package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsGroupFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/**
 * Helpers shared by the tests: verb ids of the bundled database, the app's preferences, waiting
 * for loaders, and reading what the lists show.
 */
final class AppTestSupport {
    static final long AVERE = 1, ESSERE = 2, FINIRE = 3, PARLARE = 4;

    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("com.itipton.iv", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while loaders work in the background. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            SystemClock.sleep(10);
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    static Uri insert(Uri uri, String... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return context().getContentResolver().insert(uri, values);
    }

    static ActivityController<ConjugationsActivity> openVerb(long id, String italian, String localised, boolean favourite) {
        Intent intent = IntentUtils.createVerbViewIntent(context(), 0, id, italian, localised, favourite);
        ActivityController<ConjugationsActivity> controller = Robolectric.buildActivity(ConjugationsActivity.class, intent).setup();
        waitFor(() -> tab(controller.get(), 0) != null && !rows(tab(controller.get(), 0)).isEmpty());
        return controller;
    }

    /** The tab page of the given position (0 indicative to 3 other), or null if not made yet. */
    static ConjugationsGroupFragment tab(ConjugationsActivity activity, int position) {
        androidx.fragment.app.Fragment conjugations = activity.getSupportFragmentManager().findFragmentById(R.id.conjugations_container);
        for (androidx.fragment.app.Fragment fragment : conjugations.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ConjugationsGroupFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("conj_type") == (position == 3 ? 4 : position)) {
                return (ConjugationsGroupFragment) fragment;
            }
        }
        return null;
    }

    /** A tab's rows: headers as "# name", forms as "pronoun verb". */
    static List<String> rows(ConjugationsGroupFragment tab) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = tab.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ConjugationHeader) {
                rows.add("# " + ((ConjugationHeader) item).header);
            } else {
                ConjugationValue value = (ConjugationValue) item;
                rows.add(value.pronoun == null ? value.verb : value.pronoun + " " + value.verb);
            }
        }
        return rows;
    }

    /** Lays a list view out at 480 by 2000 pixels, so it makes the rows that fit. */
    static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** The text of each view with that id in each row a list view shows, laid out first. */
    static List<String> texts(ListView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            texts.add(view instanceof TextView ? ((TextView) view).getText().toString()
                    : view.getVisibility() == View.VISIBLE ? "visible" : "gone");
        }
        return texts;
    }

    /** The text of the snackbar the activity shows. */
    static String snackbarText(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
