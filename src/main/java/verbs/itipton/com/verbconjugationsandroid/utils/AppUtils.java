/*
 * Derives app-wide facts from the running package and device: which study language the build
 * targets (found from substrings of the package name), the speech locale, the shared-preferences
 * file name, whether this is the pro build, whether ads may show, and which store installed the
 * app. Most checks read context.getPackageName(), so one build gives the same answers for its
 * whole run. getLocale and getPreferencesKey are layered on the same substring checks. Store links
 * all point at the package name produced by getProPackageName.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;

public class AppUtils {
    public static boolean ENABLE_ADS = true;

    /**
     * True only for the Spanish, Portuguese and English builds, the three whose getLocale branch
     * picks a region from the stored audio_version value.
     */
    public static boolean hasAudioCountryVersion(Context context) {
        return isSpanish(context) || isPortuguese(context) || isEnglish(context);
    }

    /**
     * Tests to see if the app is in portrait or landscape orientation.
     */
    public static boolean isLandscape(Context context) {
        // Reads a boolean resource rather than the live orientation, so the result follows
        // whichever resource qualifiers the system chose for the current configuration.
        return context.getResources().getBoolean(R.bool.has_two_panes_landscape);
    }

    public static boolean hasTurkishLocalization(Context context) {
        return context.getPackageName().contains("german");
    }

    public static boolean isGerman(Context context) {
        return context.getPackageName().contains("german");
    }

    public static boolean isFrench(Context context) {
        return context.getPackageName().contains("french");
    }

    public static boolean isSpanish(Context context) {
        return context.getPackageName().contains("spanish");
    }

    public static boolean isItalian(Context context) {
        return context.getPackageName().contains("italian");
    }

    public static boolean isEnglish(Context context) {
        return context.getPackageName().contains("english");
    }

    public static boolean isPortuguese(Context context) {
        return context.getPackageName().contains("portuguese");
    }

    public static String getDefaultAudioCountryVersion(Context context) {
        // Supplies the audio_version default for getLocale, and each returned value leads to a
        // regional branch there; for example, Spanish gives castilian, which maps to es-ES. The
        // other builds ignore audio_version in getLocale.
        if (hasAudioCountryVersion(context)) {
            if (isPortuguese(context)) {
                return "portugal";
            } else if (isSpanish(context)) {
                return "castilian";
            } else if (isEnglish(context)) {
                return "british";
            }
        }
        return "";
    }

    /**
     * With localeOnly true this returns a language-only locale. Otherwise it adds a region, which
     * for English, Portuguese and Spanish is chosen from the stored audio_version. The branch
     * order decides which language wins if a package name contains more than one language word,
     * and a package matching none gets null, so callers must handle null.
     */
    public static Locale getLocale(Context context, boolean localeOnly) {
        SharedPreferences preferences = context.getSharedPreferences(getPreferencesKey(context), Context.MODE_PRIVATE);
        // Uses the same preferences file as the rest of the app through getPreferencesKey. Until a
        // value is stored, the build default applies; for example, Portuguese falls back to
        // portugal and therefore to pt-PT.
        String audioCountryVersion = preferences.getString("audio_version", getDefaultAudioCountryVersion(context));
        if(isEnglish(context)) {
            if (localeOnly) {
                return Locale.ENGLISH;
            } else if ("us".equals(audioCountryVersion)) {
                return new Locale("en", "US");
            } else {
                return new Locale("en", "GB");
            }
        } else if(isFrench(context)) {
            if(localeOnly) {
                return Locale.FRENCH;
            } else {
                return new Locale("fr", "FR");
            }
        } else if(isGerman(context)) {
            if(localeOnly) {
                return Locale.GERMAN;
            } else {
                return new Locale("de", "DE");
            }
        } else if(isItalian(context)) {
            if(localeOnly) {
                return Locale.ITALIAN;
            } else {
                return new Locale("it", "IT");
            }
        } else if(isPortuguese(context)) {
            if(localeOnly) {
                return new Locale("pt");
            } else if ("brazil".equals(audioCountryVersion)) {
                return new Locale("pt", "BR");
            } else {
                return new Locale("pt", "PT");
            }
        } else if(isSpanish(context)) {
            if(localeOnly) {
                return new Locale("es");
            } else if ("castilian".equals(audioCountryVersion)) {
                return new Locale("es", "ES");
            } else {
                // Any stored value other than castilian, including unknown ones, selects the US
                // Spanish locale.
                return new Locale("es", "US");
            }
        } else {
            return null;
        }
    }

    public static Locale getLocale(Context context) {
        return getLocale(context, false);
    }

    /**
     * Maps each language build, free or pro (both contain the language word), to one shared
     * preferences file name per language. A package with no language word uses its own name. The
     * checks run in a fixed order, so the first matching word wins.
     */
    public static String getPreferencesKey(Context context) {
        String packageName = context.getPackageName();
        String returnPackage = packageName;

        if (packageName.contains("german")) {
            returnPackage = "com.itipton.gv";
        } else if (packageName.contains("french")) {
            returnPackage = "com.itipton.fv";
        } else if (packageName.contains("spanish")) {
            returnPackage = "com.itipton.sv";
        } else if (packageName.contains("portuguese")) {
            returnPackage = "com.itipton.pv";
        } else if (packageName.contains("english")) {
            returnPackage = "com.itipton.ev";
        } else if (packageName.contains("italian")) {
            returnPackage = "com.itipton.iv";
        }

        return returnPackage;
    }

    /**
     * The pro version is recognised by "pro" in its package name.
     */
    public static boolean isPro(Context context) {
        String packageName = context.getPackageName();
        // Any package name that contains the letters pro anywhere, in any case, counts as the pro
        // build.
        return packageName.toLowerCase(Locale.getDefault()).contains("pro");
    }

    /**
     * Pro builds never show ads. Otherwise the User Messaging Platform consent status must be
     * NOT_REQUIRED or OBTAINED. It stays UNKNOWN until a consent info update has run, so ads stay
     * off until then.
     */
    public static boolean shouldShowAds(Context context)
    {
        if (isPro(context)) {
            return false;
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        return consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED &&
                consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN;
    }

    public static String getAppStoreURL(Context context) {
        boolean isAmazon = isAmazon(context);
        String proPackageName = getProPackageName(context);
        // Builds a store deep link for the pro package, using the amzn scheme when isAmazon is
        // true and the market scheme otherwise.
        return isAmazon ? String.format("amzn://apps/android?p=%s", proPackageName) : String.format("market://details?id=%s", proPackageName);
    }

    public static String getProPackageName(Context context) {
        // Appends .pro to the current package name, so a.b becomes a.b.pro. Called from a pro
        // build it would add a second suffix, which isProAppInstalled avoids by checking isPro
        // first.
        return String.format("%s.pro", context.getPackageName());
    }

    public static String getWebURL(Context context) {
        // Web page for the same pro listing that getAppStoreURL opens through a store app.
        return String.format("http://play.google.com/store/apps/details?id=%s", getProPackageName(context));
    }

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels and truncates the result; for example,
        // 1080 px at density 2.625 gives 411.43, so the ad width is 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static boolean isAmazon(Context context) {
        return isKindle() || isInstalledFromAmazon(context);
    }

    public static boolean isKindle() {
        // Both checks are exact, case-sensitive matches against the Build constants. Once the
        // manufacturer matches, either listed model form is enough.
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    /**
     * Returns true if the specified context installed our app from Amazon.
     *
     * @param context A context referencing our app.
     * @return {True} if our app was installed from Amazon. {False} otherwise.
     */
    public static boolean isInstalledFromAmazon(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // The installer name can be null. Calling equals on the literal returns false for null
        // instead of throwing.
        String installer = pm.getInstallerPackageName(context.getPackageName());
        return "com.amazon.venezia".equals(installer);
    }

    public static boolean isNotKindleButInstalledFromAmazon(Context context) {
        // True for a device that fails isKindle but passes the installer check, a case isAmazon
        // alone cannot separate.
        return !isKindle() && isInstalledFromAmazon(context);
    }

    public static boolean isProAppInstalled(Context context) {
        // Returns true at once for the pro build itself. Otherwise it asks the package manager for
        // the pro package and treats NameNotFoundException as not installed; only the package's
        // existence is used, not the activity details the flag requests.
        if (isPro(context)) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        String proPackageName = getProPackageName(context);
        try {
            pm.getPackageInfo(proPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which are
        // the ones startActivity can resolve. A true result therefore means launching the intent
        // should find a handler.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
