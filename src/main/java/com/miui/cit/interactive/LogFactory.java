/*
 * Wraps android.util.Log with a fixed tag so callers need not repeat it; every getLogger call
 * builds a new instance.
 */
package com.miui.cit.interactive;

import android.util.Log;

/** Tagged logger: LogFactory.getLogger(tag).debug(msg). */
public class LogFactory {
    private final String tag;
    private LogFactory(String tag) { this.tag = tag; }
    public static LogFactory getLogger(String tag) { return new LogFactory(tag); }
    public void debug(String msg) { Log.d(tag, msg); }
    public void warn(String msg) { Log.w(tag, msg); }
}
