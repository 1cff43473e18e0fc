/*
 * Static one-line helpers: createIntent returns a new Intent holding one string extra, and both
 * log methods do the same thing, concatenating prefix and value for Log.d.
 */
package R;

import android.content.Intent;
import android.util.Log;

/** Log-line and intent helpers: a prefix and a value, logged under the tag that comes last. */
public class Helper {
    public static Intent createIntent(String key, String value) { return new Intent().putExtra(key, value); }
    public static void logInt(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void logString(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
