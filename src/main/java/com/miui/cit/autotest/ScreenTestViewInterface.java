/*
 * Declares one no-argument callback, onScreenTouch, which every implementing class must provide.
 */
package com.miui.cit.autotest;

public interface ScreenTestViewInterface {
    public void onScreenTouch();

}
