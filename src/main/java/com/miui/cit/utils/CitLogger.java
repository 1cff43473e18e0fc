/*
 * Binds a tag once so later warn calls need not repeat it; tag() returns a new instance on every
 * call.
 */
package com.miui.cit.utils;

import android.util.Log;

/** Tagged log printer: tag(t).warn(msg) / tag(t).w(msg). */
public class CitLogger {
    private final String mTag;

    private CitLogger(String tag) { mTag = tag; }

    public static CitLogger tag(String tag) { return new CitLogger(tag); }

    public void warn(String msg) { Log.w(mTag, msg); }

    public void w(String msg) { Log.w(mTag, msg); }
}
