/*
 * Handler bound to the looper the presentation passes in; it adds no message handling, so it only
 * runs posted runnables such as the picture timers.
 */
package com.miui.cit.interactive;

import android.os.Handler;
import android.os.Looper;

/** Main-looper handler of the vice display presentation; runs its picture timers. */
class PresentationHandler extends Handler {
    private final CitViceDisplayCheckPresentation mPresentation;
    private final int mKind;

    PresentationHandler(CitViceDisplayCheckPresentation presentation, Looper looper, int kind) {
        super(looper);
        mPresentation = presentation;
        mKind = kind;
    }
}
