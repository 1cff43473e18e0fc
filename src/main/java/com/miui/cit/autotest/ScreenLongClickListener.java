/*
 * Returning true consumes every long click on the view this listener is attached to.
 */
package com.miui.cit.autotest;

import android.view.View;

/** Takes the LCD test view's long clicks, which remove a point, so nothing else reacts to them. */
public class ScreenLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
