/*
 * Single-method contract through which the presentation reports a finished picture run.
 */
package com.miui.cit.interactive;

/** Told by the vice display presentation once every picture has been shown. */
public interface PassCallback {
    void onPass();
}
