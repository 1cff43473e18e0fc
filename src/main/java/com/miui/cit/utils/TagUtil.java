/*
 * Logs prefix followed by value as one debug line under tag.
 */
package com.miui.cit.utils;

import android.util.Log;

/** Log line: a prefix and a value, logged under the tag that comes last. */
public class TagUtil {
    public static void log(CharSequence prefix, Object value, String tag) { Log.d(tag, prefix.toString() + value); }
}
