/*
 * Short static helpers for strings, intents and log lines; several groups do the same thing (d and
 * e, k to m, n to p). Log output goes to Log.d, tagged with the last argument.
 */
package R;

import android.content.Intent;
import android.util.Log;

/** Log-line and intent helpers: a prefix and a value, logged under the tag that comes last. */
public class b_2 {
    public static Intent a(String key, String value) { return new Intent().putExtra(key, value); }
    /**
     * Logs through the builder, then reuses a to build the intent, so the logged value never
     * enters the intent.
     */
    public static Intent b(StringBuilder sb, Object value, String tag, String key, String extra) { Log.d(tag, sb.append(value).toString()); return a(key, extra); }
    public static String d(String prefix, Object value) { return prefix + value; }
    public static String e(String prefix, Object value) { return prefix + value; }
    /**
     * String.valueOf turns a null argument into the text null instead of throwing.
     */
    public static StringBuilder f(String s) { return new StringBuilder(String.valueOf(s)); }
    /**
     * Interleaves three texts and two values: h("a=", 1, ", b=", 2, ";") builds a=1, b=2;.
     */
    public static StringBuilder h(String s1, Object v1, String s2, Object v2, String s3) { return new StringBuilder().append(s1).append(v1).append(s2).append(v2).append(s3); }
    public static void k(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void l(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void m(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void n(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void o(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void p(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
}
