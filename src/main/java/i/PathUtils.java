/*
 * Joins a folder and a name with one separator: "/data" or "/data/" with "x" gives "/data/x", and
 * a null or empty folder returns the name unchanged.
 */
package i;

import java.io.File;

/** Path helper: joins a folder and a file name. */
public final class PathUtils {
    private PathUtils() {
    }

    public static String join(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }
}
