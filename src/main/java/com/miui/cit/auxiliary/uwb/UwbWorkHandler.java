package com.miui.cit.auxiliary.uwb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.R;

/**
 * Work thread of the UWB SE binding screen (1). The sequence: 1003 start, 1004 UWB logs on,
 * 1001 UWB on, 1006 reset the binding state, 1007 bind (reply checked in handleUciNotification),
 * 1008 query the binding; 1010 success / 1009 failure (also after 15 s without an answer) show the
 * result, then 1005 UWB logs off and 1002 UWB back to its state before the test.
 * Work thread of the UWB hardware check (0): 1003 UWB off and on, then the RF test session is
 * opened; 1000 / 1001 run the TRA1 / TRA2 check in that session, a closed session fails it.
 */
class UwbWorkHandler extends Handler {
    private static final int TIME_OUT_TOTAL = 15000;
    private final CitUWB_SEBinding mActivity;
    private final CitUWBHardwareCheck mCheck;

    UwbWorkHandler(CitUWB_SEBinding activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
        mCheck = null;
    }

    UwbWorkHandler(CitUWBHardwareCheck check, Looper looper, int which) {
        super(looper);
        mActivity = null;
        mCheck = check;
    }

    private void handleCheck(Message msg) {
        if (msg.what == 1003) {
            mCheck.uwbInitialOperation();
            mCheck.openTestModeSession(mCheck.appConfig);
        } else if (msg.what == 1000 || msg.what == 1001) {
            if (!mCheck.hasOpenSession) {
                mCheck.runOnUiThread(new androidx.appcompat.app.z_2(12, mCheck));
                return;
            }
            for (Object cmd : msg.what == 1000 ? mCheck.tra1Cmdist : mCheck.tra2Cmdist) {
                mCheck.call(mCheck.hexTobytes((String) cmd));
            }
            mCheck.startTXtest();
        }
    }

    private void finish(String text) {
        removeMessages(1009);
        mActivity.curStep = 0;
        mActivity.runOnUiThread(() -> {
            mActivity.textView.setText(text);
            mActivity.findViewById(R.id.uwb_se_binding_start_bt).setEnabled(true);
        });
        sendEmptyMessage(1005);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mCheck != null) {
            handleCheck(msg);
            return;
        }
        CitUWB_SEBinding act = mActivity;
        try {
            switch (msg.what) {
                case 1003:
                    sendEmptyMessageDelayed(1009, TIME_OUT_TOTAL);
                    sendEmptyMessage(1004);
                    break;
                case 1004:
                    act.setProp("true");
                    sendEmptyMessage(1001);
                    break;
                case 1001:
                    if (!act.uwbManager.isUwbEnabled()) {
                        act.uwbManager.setUwbEnabled(true);
                    }
                    sendEmptyMessageDelayed(1006, 1000);
                    break;
                case 1006:
                    act.resetUWBBindingStatus();
                    sendEmptyMessageDelayed(1007, 200);
                    break;
                case 1007:
                    act.curStep = 1007;
                    act.seBinding();
                    break;
                case 1008:
                    act.curStep = 1008;
                    act.checkSEBindingRes();
                    break;
                case 1010:
                    finish("UWB SE binding success");
                    break;
                case 1009:
                    finish("UWB SE binding failed");
                    break;
                case 1005:
                    act.setProp("false");
                    sendEmptyMessage(1002);
                    break;
                case 1002:
                    if (act.uwbManager.isUwbEnabled() != act.mUWBOriginStatus) {
                        act.uwbManager.setUwbEnabled(act.mUWBOriginStatus);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (msg.what != 1009 && msg.what != 1005 && msg.what != 1002) {
                sendEmptyMessage(1009);
            }
        }
    }
}
