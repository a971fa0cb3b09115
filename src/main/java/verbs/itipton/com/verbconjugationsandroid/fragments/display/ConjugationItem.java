/*
 * Empty marker type implemented by the header, value and native-ad row classes.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public interface ConjugationItem {
}
