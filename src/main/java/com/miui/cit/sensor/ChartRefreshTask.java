/*
 * Runnable keyed by a kind number; for kind 4 it finds the chart view on the target screen and
 * invalidates it so that it redraws.
 */
package com.miui.cit.sensor;

/** Runnable posted by sensor screens; kind 4 redraws the high-g accelerometer chart. */
class ChartRefreshTask implements Runnable {
    private final int mKind;
    private final Object mTarget;

    ChartRefreshTask(int kind, Object target) {
        mKind = kind;
        mTarget = target;
    }

    @Override
    public void run() {
        if (mKind == 4) {
            // Kind 4 requires the target to be a CitHAccelerometerGraphActivity, since the cast is
            // unconditional.
            android.view.View chart = ((CitHAccelerometerGraphActivity) mTarget).findViewById(com.miui.cit.R.id.haccview);
            if (chart != null) {
                chart.invalidate();
            }
        }
    }
}
