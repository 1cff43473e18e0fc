/*
 * Timer task that, on each tick, makes the view's shared vibrator play one of two patterns, and
 * skips the tick while that vibrator is null.
 */
package com.miui.cit.hardware;

import java.util.TimerTask;

/**
 * One tick of VibratorView's pattern: kind 1 (every 3 s) gives three short pulses, kind 0 (every
 * 10 s) one continuous vibration over the whole period.
 */
public class VibratorTask extends TimerTask {
    private final VibratorView mView;
    private final int mKind;

    public VibratorTask(VibratorView view, int kind) {
        mView = view;
        mKind = kind;
    }

    @Override
    public void run() {
        if (mView.mVibrator == null) {
            return;
        }
        if (mKind == 1) {
            // The pattern alternates off and on times in ms: wait 0, then on 300, off 300, on 300,
            // off 300, on 300. The -1 means it does not repeat.
            mView.mVibrator.vibrate(new long[]{0, 300, 300, 300, 300, 300}, -1);
        } else {
            // Any kind other than 1 takes this branch: one 10000 ms vibration.
            mView.mVibrator.vibrate(10000);
        }
    }
}
