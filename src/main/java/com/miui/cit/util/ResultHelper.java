/*
 * Debug-log helpers; one of them also builds a result Intent.
 */
package com.miui.cit.util;

import android.content.Intent;
import android.util.Log;

/** Result intent and log-line helpers, logged under the tag that comes last. */
public class ResultHelper {
    /**
     * Changes the caller's builder by appending value; the Intent carries extra under key, not the
     * logged value.
     */
    public static Intent buildResultIntent(StringBuilder sb, Object value, String tag, String key, String extra) { Log.d(tag, sb.append(value).toString()); return new Intent().putExtra(key, extra); }
    public static void logValue(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
