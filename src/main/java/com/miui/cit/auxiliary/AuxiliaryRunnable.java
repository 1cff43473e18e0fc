/*
 * Same pattern as AuxiliaryHandler: the index picks the cast of mOwner, and an index without a
 * case does nothing.
 */
package com.miui.cit.auxiliary;

/**
 * Small jobs of the tool screens: 0 Bluetooth tool puts Bluetooth back as it was, 2 pop-up camera
 * shows the motor calibration result, 3 digital hall shows the next hall event after calibration.
 */
class AuxiliaryRunnable implements Runnable {
    private final int mCase;
    private final Object mOwner;

    AuxiliaryRunnable(int which, Object owner) {
        mCase = which;
        mOwner = owner;
    }

    @Override
    public void run() {
        switch (mCase) {
            case 0:
                ((CitBTToolTest) mOwner).closeTestEnv();
                break;
            case 2: {
                CitCaliPopCameraMotor act = (CitCaliPopCameraMotor) mOwner;
                // Shows the isCheckMotorSuccess value set before posting, uses it for Pass, and
                // re-enables the calibration button.
                act.mTvTips.setText(act.isCheckMotorSuccess
                        ? com.miui.cit.R.string.calibrate_success : com.miui.cit.R.string.calibrate_fail);
                act.setPassButtonEnable(act.isCheckMotorSuccess);
                act.mBtnMotorCalibration.setEnabled(true);
                break;
            }
            case 3:
                ((CitDigitalHallSensorCali) mOwner).isCalibrateSuccess = true;
                break;
            default:
                break;
        }
    }
}
