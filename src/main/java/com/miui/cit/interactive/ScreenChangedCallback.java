/*
 * Listener contract for screen switches, reported as a float screen id.
 */
package com.miui.cit.interactive;

/** Told when the fold sensor reports another working screen (0 main, 1 sub). */
public interface ScreenChangedCallback {
    void screenChanged(float screenId);
}
