/*
 * Single-method callback interface whose implementers react when the right pick is made.
 */
package com.miui.cit.hardware;

/**
 * Told by VibratorView when the user picked the pattern that is playing.
 */
public interface RadioSelectListener {
    void onRadioSelectSucess();
}
