/*
 * Applies and queries dark-theme settings stored as the strings NO, AUTO, YES and FOLLOW_SYSTEM.
 * setNightModeForActivity maps a string to an AppCompat mode for one activity only.
 * setNightModeForApp sets the process-wide default and can recreate the given activity so it
 * redraws at once. A string outside the four leaves the mode unchanged, and a null string throws
 * from the switch. isNightModeEnabledForApp reads the stored choice back from the shared
 * preferences file.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import verbs.itipton.com.verbconjugationsandroid.R;

public class NightModeTools {
    /**
     * The local mode overrides the app-wide default for this one activity only.
     */
    public static void setNightModeForActivity(AppCompatActivity activity, String theme) {
        switch (theme) {
            case "NO":
                activity.getDelegate().setLocalNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                break;

            case "AUTO":
                activity.getDelegate().setLocalNightMode(
                        AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                break;

            case "YES":
                activity.getDelegate().setLocalNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                break;

            case "FOLLOW_SYSTEM":
                activity.getDelegate().setLocalNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /**
     * Changes the default for every AppCompat activity in the process, not just the one passed in.
     * The activity argument is used only when recreate is true.
     */
    public static void setNightModeForApp(AppCompatActivity activity, String theme, boolean recreate) {
        switch (theme) {
            case "NO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

            case "AUTO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                break;

            case "YES":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;

            case "FOLLOW_SYSTEM":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        if (recreate) {
            activity.recreate();
        }
    }

    public static boolean isNightModeEnabledForApp(Context context) {
        // A true is_night_mode resource takes precedence over the stored setting. Otherwise AUTO
        // and FOLLOW_SYSTEM also count as enabled, whether or not the screen is dark at that
        // moment. NO, an unknown value or no stored value gives false.
        if (context.getResources().getBoolean(R.bool.is_night_mode)) {
            return true;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
            String stateString = preferences.getString("night_mode_language", "");
            switch (stateString) {
                case "FOLLOW_SYSTEM":
                case "AUTO":
                case "YES":
                    return true;
                default:
                    return false;
            }
        }
    }
}
