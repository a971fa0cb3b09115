package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * Very basic implementation - just need to know that there is a native ad to display.
 */
public class ConjugationNativeAd implements ConjugationItem {
}
