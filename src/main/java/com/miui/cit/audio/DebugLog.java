/*
 * Appends the value to the caller's builder and logs the result at debug level; the builder is
 * changed in place, so reusing it repeats the earlier text.
 */
package com.miui.cit.audio;

import android.util.Log;

/** Log-line helpers the config-driven audio screens call unqualified: a prefix and a value. */
class DebugLog {
    static void printFlag(StringBuilder prefix, boolean flag, String tag) {
        Log.d(tag, prefix.append(flag).toString());
    }

    static void printValue(StringBuilder prefix, String value, String tag) {
        Log.d(tag, prefix.append(value).toString());
    }
}
