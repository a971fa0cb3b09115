/*
 * Calls helper classes directly with the test context: AppUtils' package-derived edition values,
 * UpgradeUtils' once-only upgrade flag and its page lookup by language, AudioUtils' audio path,
 * and NightModeTools' night check. Preferences are written with commit so that they are stored
 * before a helper reads them. The test that changes the JVM default locale restores it in finally,
 * so later tests see the original.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.context;
import static verbs.itipton.com.verbconjugationsandroid.AppTestSupport.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment.ConjugationType;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;
import verbs.itipton.com.verbconjugationsandroid.utils.UpgradeUtils;

/** The utilities that no screen of this version calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void appUtilsReadTheItalianFreeEditionFromThePackageName() {
        Context context = context();
        assertEquals("com.itipton.iv", AppUtils.getPreferencesKey(context));
        // Even with audio_version set to "us", the expected locale stays it_IT, and this edition
        // reports no audio country version, with an empty default.
        prefs().edit().putString("audio_version", "us").commit();
        assertEquals(new Locale("it", "IT"), AppUtils.getLocale(context));
        // The boolean form must give the language-only Italian locale.
        assertEquals(Locale.ITALIAN, AppUtils.getLocale(context, true));
        assertFalse(AppUtils.hasAudioCountryVersion(context));
        assertEquals("", AppUtils.getDefaultAudioCountryVersion(context));
        assertEquals("market://details?id=com.example.italianverbs.pro", AppUtils.getAppStoreURL(context));
        assertEquals("http://play.google.com/store/apps/details?id=com.example.italianverbs.pro", AppUtils.getWebURL(context));

        assertFalse(AppUtils.isPro(context));
        assertFalse(AppUtils.isProAppInstalled(context));
        // Registering a package with the pro name in Robolectric's package manager is enough to
        // make isProAppInstalled true, while isPro, checked earlier, stays false for this package.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.italianverbs.pro";
        shadowOf(context.getPackageManager()).installPackage(pro);
        assertTrue(AppUtils.isProAppInstalled(context));
    }

    @Test
    public void upgradeUtilsTellAnUpgradeOnceAndFindThePageInTheDeviceLanguage() {
        Context context = context();
        // A fresh start counts as upgraded until appInitialised records it; after that the flag
        // reads false.
        assertTrue(UpgradeUtils.hasAppBeenUpgraded(context));
        UpgradeUtils.appInitialised(context);
        assertFalse(UpgradeUtils.hasAppBeenUpgraded(context));

        // The expected outcomes are as follows: the test's default language finds the English
        // page, German gives null, and Japanese also gets the English page.
        assertEquals("index_112_en.html", UpgradeUtils.getAppUpgradeFileForCurrentVersion(context));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            assertNull(UpgradeUtils.getAppUpgradeFileForCurrentVersion(context));
            Locale.setDefault(Locale.JAPANESE);
            assertEquals("index_112_en.html", UpgradeUtils.getAppUpgradeFileForCurrentVersion(context));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void audioUrlEndsWithTheVoiceFileUnderMoodAndTense() {
        // Type "19" must map to conditional/condizionalePresente, "14" to other/imperativo, and
        // "06" to indicative with an empty tense segment, which gives the double slash.
        ConjugationValue value = new ConjugationValue("io", "avrei", "19");
        value.voiceFile = "avrei.mp3";
        assertEquals("/italian/avere/conditional/condizionalePresente/avrei.mp3",
                AudioUtils.generateAudioUrl(context(), value, ConjugationType.CONJUGATIONS_CON, "avere"));
        // Only conjugationType changes between the checks, so the verb and the final avrei.mp3
        // segment stay the same.
        value.conjugationType = "14";
        assertEquals("/italian/avere/other/imperativo/avrei.mp3",
                AudioUtils.generateAudioUrl(context(), value, ConjugationType.CONJUGATIONS_OTHER, "avere"));
        value.conjugationType = "06";
        assertEquals("/italian/avere/indicative//avrei.mp3",
                AudioUtils.generateAudioUrl(context(), value, ConjugationType.CONJUGATIONS_IND, "avere"));
    }

    @Test
    public void nightModeIsOnWithANightResourceOrAStoredChoiceThatMayTurnItOn() {
        // With no stored choice and no night resources, night mode is off. "NO" keeps it off, and
        // "AUTO" counts as on. Under the night qualifier, night resources turn it on even with
        // "NO" stored.
        assertFalse(NightModeTools.isNightModeEnabledForApp(context()));
        prefs().edit().putString("night_mode_language", "NO").commit();
        assertFalse(NightModeTools.isNightModeEnabledForApp(context()));
        prefs().edit().putString("night_mode_language", "AUTO").commit();
        assertTrue(NightModeTools.isNightModeEnabledForApp(context()));

        prefs().edit().putString("night_mode_language", "NO").commit();
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(NightModeTools.isNightModeEnabledForApp(context()));
    }
}
