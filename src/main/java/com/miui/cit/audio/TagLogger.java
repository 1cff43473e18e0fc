/*
 * Each get builds a new instance that holds only the tag; String.valueOf turns a null message into
 * the text null.
 */
package com.miui.cit.audio;

import android.util.Log;

/** Tag-bound log facade the earpiece screens call unqualified: get(tag).log(msg). */
class TagLogger {
    private final String mTag;

    private TagLogger(String tag) { mTag = tag; }

    static TagLogger get(String tag) { return new TagLogger(tag); }

    void log(String msg) { Log.d(mTag, String.valueOf(msg)); }
}
