package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.AVERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.ESSERE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.PARLARE;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.insert;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.layOut;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.openVerb;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.prefs;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.rows;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.snackbarText;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.tab;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.waitFor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.github.leandroborgesferreira.loadingbutton.presentation.State;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsGroupFragment;

@RunWith(RobolectricTestRunner.class)
public class ConjugationsActivityTest {

    @After
    public void resetConsent() {
        UserMessagingPlatform.getConsentInformation(context()).setConsentStatus(ConsentInformation.ConsentStatus.UNKNOWN);
    }

    private static List<Long> historyVerbIds() {
        Cursor cursor = context().getContentResolver().query(VerbContentProvider.HISTORY_URI,
                new String[]{"history.verbid"}, null, null, "timestamp DESC");
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    private static Intent chosen(ConjugationsActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsFourTabsWithTenseHeadersAndForms() {
        ConjugationsActivity activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        assertEquals("parlare", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Indicative", tabs.getTabAt(0).getText());
        assertEquals("Other", tabs.getTabAt(3).getText());

        List<String> indicative = rows(tab(activity, 0));
        assertEquals(List.of("# Present", "io parlo", "tu parli", "lui/lei parla", "noi parliamo", "voi parlate",
                "loro parlano", "# Imperfect"), indicative.subList(0, 8));
        assertEquals(56, indicative.size());

        ((ViewPager) activity.findViewById(R.id.conjugations_viewpager)).setCurrentItem(3);
        waitFor(() -> tab(activity, 3) != null && !rows(tab(activity, 3)).isEmpty());
        assertEquals(List.of("# Imperative", "tu parla", "lui/lei parli", "noi parliamo", "voi parlate", "loro parlino",
                "# Present participle", "parlante", "# Past participle", "parlato", "# Gerund", "parlando"), rows(tab(activity, 3)));
    }

    @Test
    public void tenseNamesAreItalianWhenChosenAndAnUnknownVerbShowsNoRows() {
        prefs().edit().putBoolean("descriptions_translated", false).commit();
        ConjugationsActivity activity = openVerb(ESSERE, "essere", "to be", false).get();
        assertEquals(List.of("# Presente", "io sono"), rows(tab(activity, 0)).subList(0, 2));
        ((ViewPager) activity.findViewById(R.id.conjugations_viewpager)).setCurrentItem(3);
        waitFor(() -> tab(activity, 3) != null && !rows(tab(activity, 3)).isEmpty());
        assertTrue(rows(tab(activity, 3)).contains("# Participio presente"));
        assertTrue(rows(tab(activity, 2)).contains("lui/lei sarebbe stato/a"));

        Intent unknown = verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils.createVerbViewIntent(context(), 0, 99, "x", "x", false);
        ConjugationsActivity empty = org.robolectric.Robolectric.buildActivity(ConjugationsActivity.class, unknown).setup().get();
        waitFor(() -> ReflectionHelpers.getField(empty, "shareIntent") != null);
        assertEquals(List.of(), rows(tab(empty, 0)));
    }

    @Test
    public void viewingAVerbRecordsItOnceNewestFirstAndTrimsTheOldest() {
        for (int i = 0; i < 49; i++) {
            insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(AVERE), "timestamp", String.valueOf(1000 + i));
        }
        for (int i = 0; i < 10; i++) {
            insert(VerbContentProvider.HISTORY_URI, "verbid", String.valueOf(ESSERE), "timestamp", String.valueOf(i));
        }
        openVerb(PARLARE, "parlare", "to speak", false);
        openVerb(PARLARE, "parlare", "to speak", false);

        List<Long> ids = historyVerbIds();
        assertEquals(Constants.HISTORY_ITEMS.intValue(), ids.size());
        assertEquals(Long.valueOf(PARLARE), ids.get(0));
        assertEquals(1, ids.stream().filter(id -> id == PARLARE).count());
        assertFalse(ids.contains(ESSERE));

        context().getContentResolver().delete(VerbContentProvider.HISTORY_URI, null, null);
        prefs().edit().putBoolean("use_history", false).commit();
        openVerb(ESSERE, "essere", "to be", false);
        assertEquals(List.of(), historyVerbIds());
    }

    @Test
    public void favouriteMenuAddsAndRemovesTheVerbWithASnackbar() {
        ConjugationsActivity activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        assertEquals("parlare added to favourites", snackbarText(activity));
        Cursor favourites = context().getContentResolver().query(VerbContentProvider.FAVOURITES_URI,
                new String[]{"distinct verb._id"}, null, null, null);
        assertEquals(1, favourites.getCount());
        favourites.close();

        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        assertEquals("parlare removed from favourites", snackbarText(activity));
        favourites = context().getContentResolver().query(VerbContentProvider.FAVOURITES_URI,
                new String[]{"distinct verb._id"}, null, null, null);
        assertEquals(0, favourites.getCount());
        favourites.close();
    }

    @Test
    public void exportsByEmailSmsClipboardAndShare() {
        ActivityController<ConjugationsActivity> controller = openVerb(PARLARE, "parlare", "to speak", false);
        ConjugationsActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.action_email);
        Intent email = chosen(activity);
        assertEquals("text/html", email.getType());
        assertEquals("parlare (to speak)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Present") && body.contains("io parlo"));

        shadowOf(activity).clickMenuItem(R.id.action_sms);
        String sms = chosen(activity).getStringExtra("sms_body");
        assertTrue(sms, sms.startsWith("parlare (to speak)\n\n=== Indicative ===\n\nPresent\n\nio parlo\n"));
        assertTrue(sms, sms.contains("Gerund\n\nparlando\n"));

        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sms, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Verb copied to the clipboard", snackbarText(activity));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("parlare (to speak)", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Recreated, as on rotation, the restored tabs still export.
        ConjugationsActivity recreated = controller.recreate().get();
        waitFor(() -> tab(recreated, 0) != null && !rows(tab(recreated, 0)).isEmpty());
        shadowOf(recreated).clickMenuItem(R.id.action_email);
        assertEquals("parlare (to speak)", chosen(recreated).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void listenSpeaksTheInfinitiveAndPlaySpeaksPronounAndFormAtTheStoredSpeed() {
        prefs().edit().putInt("audio_speed", 50).commit();
        ConjugationsActivity activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        shadowOf(activity).clickMenuItem(R.id.action_listen);
        // The speech engine answers: the first listen speaks once the engine is ready.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("parlare", engine.getLastSpokenText());

        ListView list = tab(activity, 0).getListView();
        TextToSpeech rowSpeech = ReflectionHelpers.getField(list.getAdapter(), "textToSpeech");
        assertEquals(50, ReflectionHelpers.<Bundle>getField(rowSpeech, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        List<String> played = new ArrayList<>();
        CircularProgressButton button = null;
        for (boolean verbOnly : new boolean[]{false, true}) {
            prefs().edit().putBoolean("verb_only_audio", verbOnly).commit();
            button = list.getAdapter().getView(3, null, list).findViewById(R.id.audio_play_button);
            button.performClick();
            played.add(shadowOf(rowSpeech).getLastSpokenText());
        }
        assertEquals(List.of("lui o lei parla", "parla"), played);

        // Once spoken, the button shows it is done for a second, then its word again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.DONE, button.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.IDLE, button.getState());
        assertEquals("Play", button.getText().toString());
    }

    @Test
    public void showsABannerOnlyWhenTheFreeEditionHasConsent() {
        ConjugationsActivity activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        FrameLayout ads = tab(activity, 0).getView().findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, ads.getVisibility());

        UserMessagingPlatform.getConsentInformation(context()).setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        assertEquals(View.GONE, tab(activity, 0).getView().findViewById(R.id.ad_view_container).getVisibility());

        UserMessagingPlatform.getConsentInformation(context()).setConsentStatus(1);
        activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        ads = tab(activity, 0).getView().findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void nativeAdRowsAreLaidOutAmongTheForms() {
        ConjugationsGroupFragment indicative = tab(openVerb(PARLARE, "parlare", "to speak", false).get(), 0);
        ReflectionHelpers.setField(indicative, "useNativeAds", true);
        indicative.refreshList();
        ListView list = indicative.getListView();
        waitFor(() -> list.getAdapter().getCount() == 58);
        layOut(list);
        assertTrue(list.getChildCount() > 8);
    }

    @Test
    public void tabRefreshBroadcastReloadsOpenTabsWithAnotherVerb() {
        ConjugationsActivity activity = openVerb(PARLARE, "parlare", "to speak", false).get();
        Intent refresh = new Intent("TAB.REFRESH");
        refresh.putExtra("selectedVerbId", AVERE);
        refresh.putExtra("selectedVerbLanguage", "avere");
        refresh.putExtra("selectedVerbLocalised", "to have");
        activity.sendBroadcast(refresh);
        waitFor(() -> rows(tab(activity, 0)).contains("io ho"));
        ConjugationsGroupFragment subjunctive = tab(activity, 1);
        waitFor(() -> rows(subjunctive).contains("che io abbia"));
    }
}
