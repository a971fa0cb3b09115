/*
 * Detects the first launch after an install or upgrade and finds the matching upgrade HTML page in
 * assets. The constant 112 is written by appInitialised, compared in hasAppBeenUpgraded and built
 * into the asset file name, so all three must change together. After appInitialised runs,
 * hasAppBeenUpgraded returns false until that constant changes.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UpgradeUtils {
    public static void appInitialised(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("LAST_INSTALL_VERSION", 112);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate hasAppBeenUpgraded already sees 112.
        editor.apply();
    }

    public static boolean hasAppBeenUpgraded(Context context) {
        // A missing value reads as -1, so a fresh install counts as upgraded, just as any older
        // stored value does.
        return context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE).getInt("LAST_INSTALL_VERSION", -1) != 112;
    }

    /**
     * Returns the name of the upgrade html file in assets for this version in the language of the
     * users' device, or null if there is none.
     */
    public static String getAppUpgradeFileForCurrentVersion(Context context) {
        String languageCode;
        // Uses the device's default locale, not the build's study language. Any language without
        // its own branch falls back to en.
        if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
            languageCode = "es";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
            languageCode = "it";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
            languageCode = "pt";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
            languageCode = "fr";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
            languageCode = "nl";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
            languageCode = "tr";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
            languageCode = "de";
        } else {
            languageCode = "en";
        }
        // Locale.US keeps the digits ASCII; for example, a device set to pt gives
        // index_112_pt.html.
        String fileName = String.format(Locale.US, "index_%d_%s.html", 112, languageCode);
        try {
            // Lists only the top level of assets. If the file is absent or the listing fails, the
            // method returns null.
            String[] assetFiles = context.getResources().getAssets().list("");
            List<String> assetFileList = Arrays.asList(assetFiles);
            if (assetFileList.contains(fileName)) {
                return fileName;
            }
        } catch (IOException e) {
            Log.e("VERBS", "Unable to read assets file", e);
        }
        return null;
    }
}
