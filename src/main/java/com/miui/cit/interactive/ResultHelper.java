/*
 * Static helpers that log a value appended to a caller's builder or prefix, and build a result
 * intent carrying one string extra.
 */
package com.miui.cit.interactive;

import android.content.Intent;
import android.util.Log;

/** Result intent and log-line helpers, logged under the tag that comes last. */
public class ResultHelper {
    /**
     * Appends to the caller's builder, so the builder keeps the value; the boolean is only logged,
     * not put in the intent.
     */
    public static Intent createResultIntent(StringBuilder sb, boolean value, String tag, String key, String extra) { Log.d(tag, sb.append(value).toString()); return new Intent().putExtra(key, extra); }
    public static void logBuilderInt(StringBuilder sb, int value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logInt(String prefix, int value, String tag) { Log.d(tag, prefix + value); }
}
