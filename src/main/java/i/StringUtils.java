/*
 * Concatenates two strings; a null argument becomes the text null.
 */
package i;

/** String helper the compiler split out of callers: joins two strings. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
