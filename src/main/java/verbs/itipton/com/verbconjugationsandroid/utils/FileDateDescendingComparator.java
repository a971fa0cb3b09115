/*
 * Orders files newest first by lastModified by reversing the natural comparison. A null file
 * counts as timestamp 0 and so sorts last.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import java.io.File;
import java.util.Comparator;

public class FileDateDescendingComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        Long file1Timestamp = 0L;
        if (file1 != null)
            file1Timestamp = file1.lastModified();
        Long file2Timestamp = 0L;
        if (file2 != null)
            file2Timestamp = file2.lastModified();
        return file2Timestamp.compareTo(file1Timestamp);
    }
}
