/*
 * Implemented by AutoTestTouchCallback, which runs the check and then finishes the test.
 */
package com.miui.cit.autotest;

/** Callback of the back-screen presentation: runs the touch self check of the back screen. */
public interface ITouchSelfPresentationCallBack {
    void checkBackScreen();
}
