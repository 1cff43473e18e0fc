/*
 * Polls charger state on a background thread and writes what it finds straight into fields of
 * CitChargerInOutCheckActivity, which the UI thread shares. Kind 1 polls getChargerType once a
 * second and stops after the first fast-charge type. Any other kind polls getCurrentNow. Text
 * views change only through runOnUiThread, and every finding is followed by a
 * MSG_WHAT_ELECTRICAL_UPDATE_UI message to the activity's handler. The activity stops a worker by
 * setting that worker's exit flag or by interrupting its thread.
 */
package com.miui.cit.battery;

import android.os.BatteryManager;

/**
 * Worker of the charger in/out test for one plug direction (1 forward, 2 reverse).
 * Kind 1 waits until the charger type node reads USB_HVDCP or USB_PD and then marks that
 * direction as raised to a fast-charge voltage. Kind 0 samples the charging current every second,
 * shows it, and marks the direction once the current exceeds 1 A. Both stop on their exit flag
 * or an interrupt.
 */
class ChargerCheckWorker implements Runnable {
    private static final int FORWARD = 1;
    private static final int REVERSE = 2;
    private static final long PERIOD = 1000;
    private static final float THRESHOLD_A = 1.0f;
    private final CitChargerInOutCheckActivity mActivity;
    private final int mDirection;
    private final int mKind;

    ChargerCheckWorker(CitChargerInOutCheckActivity activity, int direction, int kind) {
        mActivity = activity;
        mDirection = direction;
        mKind = kind;
    }

    @Override
    public void run() {
        if (mKind == 1) {
            waitForFastCharger();
        } else {
            sampleCurrent();
        }
    }

    private void waitForFastCharger() {
        // Both conditions are checked before each poll, so a set exit flag ends the loop within
        // about one PERIOD. The interrupt check catches an interrupt that arrives outside the
        // sleep.
        while (!mActivity.mExitRaiseVoltage2HvdcpThread && !Thread.currentThread().isInterrupted()) {
            final String type = mActivity.getChargerType();
            if ("USB_HVDCP".equals(type) || "USB_PD".equals(type)) {
                // A direction other than 1 or 2 sets no flag, but the type text is still shown and
                // the worker still returns.
                if (mDirection == FORWARD) {
                    mActivity.mForwardPluginRaiseVoltage2Hvdcp = true;
                } else if (mDirection == REVERSE) {
                    mActivity.mReversePluginRaiseVoltage2Hvdcp = true;
                }
                // type is final so the lambda can capture it, and the view may only be touched on
                // the UI thread.
                mActivity.runOnUiThread(() -> mActivity.mTestPanelTextViewChargeType.setText(type));
                mActivity.mHandler.sendEmptyMessage(CitChargerInOutCheckActivity.MSG_WHAT_ELECTRICAL_UPDATE_UI);
                return;
            }
            if (!pause()) {
                return;
            }
        }
    }

    private void sampleCurrent() {
        while (!mActivity.mExitGetElectricalValueThread && !Thread.currentThread().isInterrupted()) {
            final String current = mActivity.getCurrentNow();
            // The raw node text is stored even when it is not a number, so the activity always
            // holds the last text read.
            mActivity.mCurrentElectricalVal = current;
            mActivity.runOnUiThread(() -> mActivity.mTestPanelTextViewElectrical.setText(current + " A"));
            try {
                // The comparison is strict: "1.0" leaves the flag unset, while "1.05" sets it.
                if (Float.parseFloat(current) > THRESHOLD_A) {
                    if (mDirection == FORWARD) {
                        mActivity.mForwardElectricalValueOverThreshold = true;
                    } else if (mDirection == REVERSE) {
                        mActivity.mReverseElectricalValueOverThreshold = true;
                    }
                }
            } catch (NumberFormatException e) {
                // an unreadable node shows its error text and counts as no current
            }
            mActivity.mHandler.sendEmptyMessage(CitChargerInOutCheckActivity.MSG_WHAT_ELECTRICAL_UPDATE_UI);
            // Sampling ends once the plugged type is anything but AC, after the current sample has
            // already been shown. Flags set earlier stay set.
            if (mActivity.getBatteryPluggedType() != BatteryManager.BATTERY_PLUGGED_AC || !pause()) {
                return;
            }
        }
    }

    /**
     * Returns false when the sleep is interrupted. The catch clears the interrupt status, so
     * callers must return on false instead of looping again.
     */
    private boolean pause() {
        try {
            Thread.sleep(PERIOD);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
