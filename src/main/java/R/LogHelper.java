/*
 * Static forwarders to Log.d that differ only in how the message is built; the StringBuilder forms
 * append the value into the caller's builder and so change it.
 */
package R;

import android.content.Intent;
import android.util.Log;

/** Log-line helpers: a prefix and a value, logged under the tag that comes last. */
public class LogHelper {
    public static void logString(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    /**
     * The prefix must be non-null, since toString() is called on it; a null value still prints as
     * null.
     */
    public static void logInt(CharSequence prefix, Object value, String tag) { Log.d(tag, prefix.toString() + value); }
    public static void logAll(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    /**
     * Logs first, then returns a fresh Intent carrying only key and extra; the logged value never
     * goes into the intent.
     */
    public static Intent logIntent(StringBuilder sb, Object value, String tag, String key, String extra) { Log.d(tag, sb.append(value).toString()); return new Intent().putExtra(key, extra); }
}
