/*
 * Two static forwarders to Log.d; the second appends the value into the caller's builder, so that
 * builder keeps the text afterwards.
 */
package R;

import android.util.Log;

/** Log-line helpers: a prefix and a value, logged under the tag that comes last. */
public class DebugLog {
    public static void logWithTag(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void logWithFlag(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
}
