/*
 * Builds the relative audio path for one Italian conjugation. An outer switch on the fragment's
 * conjugation group picks a mood folder name. An inner switch on the value's string code picks a
 * tense folder name. Both names are then joined with the verb and the value's voice file into one
 * path.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;

/**
 * This class contains functions related to audio handling.
 */
public class AudioUtils {
    /**
     * Generate the relative URL path for the audio file using the verb and its conjugation.
     *
     * @param context Context of the caller.
     * @param value Conjugation value object to generate URL for.
     * @param type Conjugation type to generate URL for.
     * @param verb Verb to generate URL for.
     * @return Relative URL path for the audio file passed by arguments.
     */
    public static String generateAudioUrl(Context context, ConjugationValue value, ConjugationsFragment.ConjugationType type, String verb) {
        // Both segments stay at their empty defaults when no case matches, so an unmatched group
        // or code produces an empty path segment rather than an error.
        String mood = "";
        String tense = "";
        // Each group accepts only its own codes; for example, code "15" under CONJUGATIONS_IND
        // matches no inner case, so tense stays at its default while mood still becomes
        // "indicative".
        switch (type) {
            case CONJUGATIONS_IND:
                switch(value.conjugationType) {
                    case "6":
                        tense = "indicativoPresente";
                        break;
                    case "7":
                        tense = "indicativoPassatoProssimo";
                        break;
                    case "8":
                        tense = "indicativoImperfetto";
                        break;
                    case "9":
                        tense = "indicativoTrapassatoProssimo";
                        break;
                    case "10":
                        tense = "indicativoFuturo";
                        break;
                    case "11":
                        tense = "indicativoFuturoAnteriore";
                        break;
                    case "12":
                        tense = "indicativoPassatoRemoto";
                        break;
                    case "13":
                        tense = "indicativoTrapassatoRemoto";
                        break;
                }
                // The mood is assigned after the inner switch, so it is set whether or not a tense
                // code matched.
                mood = "indicative";
                break;
            case CONJUGATIONS_SUB:
                switch(value.conjugationType) {
                    case "15":
                        tense = "congiuntivoPresente";
                        break;
                    case "16":
                        tense = "congiuntivoPassatoProssimo";
                        break;
                    case "17":
                        tense = "congiuntivoImperfetto";
                        break;
                    case "18":
                        tense = "congiuntivoTrapassatoProssimo";
                        break;
                }
                mood = "subjunctive";
                break;
            case CONJUGATIONS_CON:
                switch(value.conjugationType) {
                    case "19":
                        tense = "condizionalePresente";
                        break;
                    case "20":
                        tense = "condizionalePassato";
                        break;
                }
                mood = "conditional";
                break;
            // Participles, the gerund and the imperative share the single "other" mood folder,
            // each distinguished only by its tense name.
            case CONJUGATIONS_OTHER:
                switch(value.conjugationType) {
                    case "2":
                        tense = "participioPresente";
                        break;
                    case "3":
                        tense = "gerundio";
                        break;
                    case "4":
                        tense = "participioPassato";
                        break;
                    case "14":
                        tense = "imperativo";
                        break;
                }
                mood = "other";
                break;
        }

        // Segments are joined in the order verb, mood, tense, voice file; for example, verb
        // "parlare" with CONJUGATIONS_IND, code "6" and voice file "a.mp3" gives
        // "/italian/parlare/indicative/indicativoPresente/a.mp3".
        return String.format("/italian/%s/%s/%s/%s", verb, mood, tense, value.voiceFile);
    }
}
