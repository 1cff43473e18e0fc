/*
 * Builds result Intents that carry one string extra; the logging variant also writes a debug line.
 */
package com.miui.cit.utils;

import android.content.Intent;
import android.util.Log;

/** Result intent helpers. */
public class IntentUtils {
    public static Intent createIntent(String key, String value) { return new Intent().putExtra(key, value); }
    /**
     * The caller's builder keeps the appended value afterwards.
     */
    public static Intent logAndCreateIntent(StringBuilder sb, Object value, String tag, String key, String extra) { Log.d(tag, sb.append(value).toString()); return createIntent(key, extra); }
}
