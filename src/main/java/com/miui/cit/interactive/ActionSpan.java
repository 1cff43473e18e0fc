/*
 * Clickable text span that holds its activity and recreates it when the span is tapped.
 */
package com.miui.cit.interactive;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

/** The link at the end of the vice display tip: starts the screen again to look for the display. */
class ActionSpan extends ClickableSpan {
    private final Activity mActivity;
    private final int mKind;

    ActionSpan(Activity activity, int kind) {
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void onClick(View widget) {
        // recreate destroys and rebuilds the activity, so its setup runs again from onCreate.
        mActivity.recreate();
    }
}
