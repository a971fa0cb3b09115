/*
 * Builds the explicit intent that opens ConjugationsActivity for one verb. It packs the verb id
 * (long), list position (int), language, localised text and favourite flag as extras, and the
 * receiving activity must read the same keys with the same types.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.Intent;

import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;

public class IntentUtils {
    public static Intent createVerbViewIntent(Context context, int position, long verbId, String language, String localisedString, boolean isFavourite) {
        Intent verbViewIntent = new Intent(context, ConjugationsActivity.class);
        verbViewIntent.putExtra("selectedVerbId", verbId);
        verbViewIntent.putExtra("selectedVerbPosition", position);
        verbViewIntent.putExtra("selectedVerbLanguage", language);
        verbViewIntent.putExtra("selectedVerbLocalised", localisedString);
        verbViewIntent.putExtra("selectedVerbIsFavourite", isFavourite);
        return verbViewIntent;
    }
}
