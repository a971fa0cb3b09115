/*
 * Marks a section title in the conjugation list and holds only its text.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class ConjugationHeader implements ConjugationItem {
    public String header;

    public ConjugationHeader(String header) {
        this.header = header;
    }
}
