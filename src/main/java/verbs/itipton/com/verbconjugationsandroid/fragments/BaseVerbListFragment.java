/*
 * Builds the column-name pairs a verb list shows, choosing which stored language columns fill the
 * main and translation views of each row. getBindToColumns gives the two view ids, and
 * getViewFromColumns gives two column names in matching positions. Those names come from the
 * "translation_language" and "sort_by_lang" preferences, the device locale, and getLanguageField,
 * which picks the verb language through AppUtils. getSimplifiedLanguageField makes the same
 * language choice but returns the "simplified_" column names.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;

import androidx.fragment.app.ListFragment;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public abstract class BaseVerbListFragment extends ListFragment {
    /**
     * Two view ids, the main text first and the translation second, so they line up position by
     * position with the two names from getViewFromColumns.
     */
    protected int[] getBindToColumns()
    {
        return new int[] {R.id.main, R.id.translation};
    }
    protected String[] getViewFromColumns() {
        // Reads the preference file by its literal name rather than through
        // AppUtils.getPreferencesKey. An unset language gives "", which matches no explicit code,
        // so the device locale decides.
        String lang = getActivity().getSharedPreferences("com.itipton.iv", Context.MODE_PRIVATE).getString(
                "translation_language", "");

        // When true (the default), the verb-language column goes first and fills the main view.
        // When false, the translation column goes first.
        boolean sortByLang = getActivity().getSharedPreferences(
                "com.itipton.iv",
                Context.MODE_PRIVATE).getBoolean(
                "sort_by_lang",
                true);

        String[] from;

        // May be null when no AppUtils language check matches, and that null is then placed in the
        // returned array as is.
        String languageField = getLanguageField();

        // The explicit preference is checked before the device locale, so a stored "pt" wins even
        // on a French device.
        if("en".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "english"};
            else
                from = new String[] {"english", languageField};
        }
        else if("fr".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "french"};
            else
                from = new String[] {"french", languageField};
        }
        else if("de".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "german"};
            else
                from = new String[] {"german", languageField};
        }
        else if("es".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "spanish"};
            else
                from = new String[] {"spanish", languageField};
        }
        else if("pt".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "portuguese"};
            else
                from = new String[] {"portuguese", languageField};
        }
        else if("it".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "italian"};
            else
                from = new String[] {"italian", languageField};
        }
        else if("nl".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "dutch"};
            else
                from = new String[] {"dutch", languageField};
        }
        else if("ar".equals(lang)) {
            if(sortByLang)
                from = new String[] {languageField, "arabic"};
            else
                from = new String[] {"arabic", languageField};
        }
        else if("tr".equals(lang) && AppUtils.hasTurkishLocalization(getActivity())) {
            if(sortByLang)
                from = new String[] {languageField, "turkish"};
            else
                from = new String[] {"turkish", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
            if(sortByLang)
                from = new String[] {languageField, "portuguese"};
            else
                from = new String[] {"portuguese", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
            if(sortByLang)
                from = new String[] {languageField, "spanish"};
            else
                from = new String[] {"spanish", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
            if(sortByLang)
                from = new String[] {languageField, "french"};
            else
                from = new String[] {"french", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
            if(sortByLang)
                from = new String[] {languageField, "german"};
            else
                from = new String[] {"german", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
            if(sortByLang)
                from = new String[] {languageField, "dutch"};
            else
                from = new String[] {"dutch", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
            if(sortByLang)
                from = new String[] {languageField, "italian"};
            else
                from = new String[] {"italian", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr") && AppUtils.hasTurkishLocalization(getActivity())) {
            if(sortByLang)
                from = new String[] {languageField, "turkish"};
            else
                from = new String[] {"turkish", languageField};
        }
        else if(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
            if(sortByLang)
                from = new String[] {languageField, "arabic"};
            else
                from = new String[] {"arabic", languageField};
        }
        else {
            if(sortByLang)
                from = new String[] {languageField, "english"};
            else
                from = new String[] {"english", languageField};
        }

        return from;
    }

    /**
     * Checks the AppUtils language tests in a fixed order and returns the first match. Returns
     * null when none match. Like the other methods, it needs the fragment to be attached, because
     * getActivity() is used directly.
     */
    protected String getLanguageField() {
        if(AppUtils.isEnglish(getActivity()))
            return "english";
        else if(AppUtils.isSpanish(getActivity()))
            return "spanish";
        else if(AppUtils.isGerman(getActivity()))
            return "german";
        else if(AppUtils.isItalian(getActivity()))
            return "italian";
        else if(AppUtils.isPortuguese(getActivity()))
            return "portuguese";
        else if(AppUtils.isFrench(getActivity()))
            return "french";

        return null;
    }

    /**
     * Follows the same order as getLanguageField, but every language except English maps to its
     * "simplified_" column. English keeps plain "english". Returns null when nothing matches.
     */
    protected String getSimplifiedLanguageField() {
        if(AppUtils.isEnglish(getActivity()))
            return "english";
        else if(AppUtils.isSpanish(getActivity()))
            return "simplified_spanish";
        else if(AppUtils.isGerman(getActivity()))
            return "simplified_german";
        else if(AppUtils.isItalian(getActivity()))
            return "simplified_italian";
        else if(AppUtils.isPortuguese(getActivity()))
            return "simplified_portuguese";
        else if(AppUtils.isFrench(getActivity()))
            return "simplified_french";

        return null;
    }
}
