/*
 * Checked, so callers must catch or declare it; the message goes straight to Exception.
 */
package Y;

/** Checked exception: a value was asked for before any was recorded. */
public class NoDataException extends Exception {
    public NoDataException(String message) {
        super(message);
    }
}
