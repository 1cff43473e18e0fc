/*
 * Carries six range values to the UI thread and writes the absolute difference for each axis into
 * the activity's text views.
 */
package com.miui.cit.autotest;

/** Shows, per axis, how much the accelerometer range while vibrating differs from the range at rest. */
class VibrationCheckRunnable implements Runnable {
    private final AutoTestMotorCheckActivity mActivity;
    private final double xRangeDelta, xRange, yRangeDelta, yRange, zRangeDelta, zRange;

    VibrationCheckRunnable(AutoTestMotorCheckActivity activity, double xRangeDelta, double xRange,
            double yRangeDelta, double yRange, double zRangeDelta, double zRange) {
        mActivity = activity;
        this.xRangeDelta = xRangeDelta;
        this.xRange = xRange;
        this.yRangeDelta = yRangeDelta;
        this.yRange = yRange;
        this.zRangeDelta = zRangeDelta;
        this.zRange = zRange;
    }

    @Override
    public void run() {
        // Example: xRangeDelta 0.8 and xRange 0.2 show as x: 0.6000000000000001, since the double
        // is printed unrounded. Because of abs, the order of the two values does not matter.
        mActivity.x_range_no.setText("x: " + Math.abs(xRangeDelta - xRange));
        mActivity.y_range_no.setText("y: " + Math.abs(yRangeDelta - yRange));
        mActivity.z_range_no.setText("z: " + Math.abs(zRangeDelta - zRange));
    }
}
