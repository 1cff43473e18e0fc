package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The screens' message handlers, one case per owner: 1 second proximity cali (calibrate / init
 * results), 2 accelerometer cali (1001 calibration started, 1002 finished), 3 speaker cali
 * (loaded calibration data), 11 MTK SAR screen (permission check done), 12 SAR collect-and-cali
 * (1000 calibrate, 1001 collect), 14 sniffer (no messages of its own).
 */
class AuxiliaryHandler extends Handler {
    private final Object mOwner;
    private final int mCase;

    AuxiliaryHandler(Object owner, Looper looper, int which) {
        super(looper);
        mOwner = owner;
        mCase = which;
    }

    AuxiliaryHandler(int which, Object owner) {
        super(Looper.getMainLooper());
        mOwner = owner;
        mCase = which;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (mCase) {
            case 1: {
                CitSecondProximitySensorCali act = (CitSecondProximitySensorCali) mOwner;
                if (msg.what == CitSecondProximitySensorCali.MSG_CALIBRATE) {
                    act.mCalibrateButton.setEnabled(true);
                    act.mSensorValueCalibrateTextView.setText(act.CalibrateStatus
                            ? com.miui.cit.R.string.success : com.miui.cit.R.string.failure);
                    act.result_cali = act.CalibrateStatus;
                    act.setPassButtonEnable(act.checkTestResult());
                } else if (msg.what == CitSecondProximitySensorCali.MSG_INIT) {
                    act.mSensorValueOffsetTextView.setText(
                            act.getString(com.miui.cit.R.string.label_offset) + act.offset);
                }
                break;
            }
            case 2: {
                CitAccelermeterSensorCali act = (CitAccelermeterSensorCali) mOwner;
                if (msg.what == 1001) {
                    act.setPassButtonEnable(false);
                    act.mCalibrate = true;
                } else if (msg.what == 1002) {
                    act.mSensorValueOffsetTextView.setText(String.format(
                            "offset_X: %f%noffset_Y: %f%noffset_Z: %f", act.offset_x, act.offset_y, act.offset_z));
                    if (act.CalibrateStatus) {
                        act.mSensorValueCalibrateTextView.setText(com.miui.cit.R.string.cit_sensor_calibrate_success);
                        act.setPassButtonEnable(true);
                    } else {
                        act.mSensorValueCalibrateTextView.setText(com.miui.cit.R.string.cit_sensor_calibrate_fail);
                    }
                    act.mCalibrate = false;
                }
                break;
            }
            case 3: {
                CitAudioCaliSelfTest act = (CitAudioCaliSelfTest) mOwner;
                act.mCalBtn.setEnabled(true);
                act.calibrationFinish((String) msg.obj);
                break;
            }
            case 11:
                ((CitSarMtkAuthenticaTestActivity) mOwner).onInitMainViewWithPermission(msg.getData());
                break;
            case 12: {
                CitSarSensorCollectAndCali act = (CitSarSensorCollectAndCali) mOwner;
                if (msg.what == CitSarSensorCollectAndCali.START_CALI_SAR_SENSOR) {
                    act.calbrateResult = l0.c_2.calibrateSensorAidl(33171015, 0);
                    if (act.mSarNumConfig == 2) {
                        act.calbrateResult &= l0.c_2.calibrateSensorAidl(33171015, 1);
                    }
                    final boolean ok = act.calbrateResult;
                    act.runOnUiThread(() -> {
                        act.mTvShowCalibrateResult.setText(act.getString(ok
                                ? com.miui.cit.R.string.sar_sensor_calibrate_success
                                : com.miui.cit.R.string.sar_sensor_calibrate_fail));
                        act.mTvShowCalibrateResult.setTextColor(ok ? android.graphics.Color.GREEN : android.graphics.Color.RED);
                    });
                    if (ok) {
                        sendEmptyMessageDelayed(CitSarSensorCollectAndCali.START_COLLECT_SAR_SENSOR_DATA, 800);
                    }
                } else if (msg.what == CitSarSensorCollectAndCali.START_COLLECT_SAR_SENSOR_DATA) {
                    act.runOnUiThread(() -> CitSarSensorCollectAndCali.startCollect(act));
                }
                break;
            }
            default:
                break;
        }
    }
}
