/*
 * Runs on its own thread. Each second it writes the main and second battery currents into the
 * activity's fields, shows them in the tips view and sends MSG_WHAT_IBAT_UPDATE_UI. Every pass
 * builds fresh text, so a device supporting neither value shows an empty tip.
 */
package com.miui.cit.battery;

/**
 * Ibat worker of the charger in/out test: every second reads the configured main and second
 * battery current nodes and shows them, until its exit flag is set or it is interrupted.
 */
class IbatCheckWorker implements Runnable {
    private static final long PERIOD = 1000;
    private final CitChargerInOutCheckActivity mActivity;

    IbatCheckWorker(CitChargerInOutCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        while (!mActivity.mExitCheckIbatThread && !Thread.currentThread().isInterrupted()) {
            StringBuilder sb = new StringBuilder();
            // If the main read throws, the second read is skipped for this pass, and the text
            // keeps only what was appended before the exception.
            try {
                if (mActivity.isSupportMainIbat) {
                    mActivity.mMainIbatVal = mActivity.checkMainIbat();
                    // The two values are appended with no separator between them.
                    sb.append(mActivity.mMainIbatVal);
                }
                if (mActivity.isSupportSecondIbat) {
                    mActivity.mSecondIbatVal = mActivity.checkSecondIbat();
                    sb.append(mActivity.mSecondIbatVal);
                }
            } catch (NumberFormatException e) {
                // the node did not hold a number this time
            }
            final String text = sb.toString();
            mActivity.runOnUiThread(() -> mActivity.mTestPanelTextViewTips.setText(text));
            mActivity.mHandler.sendEmptyMessage(CitChargerInOutCheckActivity.MSG_WHAT_IBAT_UPDATE_UI);
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the worker at once.
                return;
            }
        }
    }
}
