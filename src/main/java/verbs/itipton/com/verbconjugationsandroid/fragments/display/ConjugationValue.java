/*
 * One conjugated form, with pronoun, verb text and conjugation type set at construction; voiceFile
 * starts null and can be assigned later.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class ConjugationValue implements ConjugationItem {
    public String pronoun;
    public String verb;
    public String conjugationType;
    public String voiceFile;

    public ConjugationValue(String pronoun, String verb, String conjugationType) {
        this.pronoun = pronoun;
        this.verb = verb;
        this.conjugationType = conjugationType;
    }
}
