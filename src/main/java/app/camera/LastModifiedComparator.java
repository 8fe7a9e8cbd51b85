/*
 * Orders File objects by modification time, oldest first; any other element type fails the cast.
 */
package app.camera;

import java.io.File;
import java.util.Comparator;

public class LastModifiedComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        File f1 = (File) lhs;
        File f2 = (File) rhs;
        long t1 = f1.lastModified();
        long t2 = f2.lastModified();
        // Comparing instead of subtracting avoids overflow when a long difference is narrowed to
        // int.
        return t1 > t2 ? 1 : t1 < t2 ? -1 : 0;
    }
}
