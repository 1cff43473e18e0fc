/*
 * Runs on a caller-supplied looper and drives one of two UWB screens, chosen by the constructor:
 * mCheck is null for SE binding, and mActivity is null for the hardware check. For SE binding,
 * each step posts the next, some after a delay. A FAIL timeout posted at the start ends the run
 * unless finish removes it first. SUCCESS and FAIL both reach finish, which then starts the UWB
 * teardown.
 */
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
    /**
     * Total time allowed for one binding run, in milliseconds.
     */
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
        // The test session is opened after uwbInitialOperation within the same message, so the two
        // always run in that order on this thread.
        if (msg.what == CitUWBHardwareCheck.UWB_OPEN_SPISESSION) {
            mCheck.uwbInitialOperation();
            mCheck.openTestModeSession(mCheck.appConfig);
        } else if (msg.what == CitUWBHardwareCheck.UWB_OPEN_TRA1 || msg.what == CitUWBHardwareCheck.UWB_OPEN_TRA2) {
            // Without an open session no command is sent; a UiTask with code 12 runs on the UI
            // thread instead.
            if (!mCheck.hasOpenSession) {
                mCheck.runOnUiThread(new androidx.appcompat.app.UiTask(12, mCheck));
                return;
            }
            // Each command string is converted by hexTobytes and sent with call, in list order,
            // before the TX test starts.
            for (Object cmd : msg.what == CitUWBHardwareCheck.UWB_OPEN_TRA1 ? mCheck.tra1Cmdist : mCheck.tra2Cmdist) {
                mCheck.call(mCheck.hexTobytes((String) cmd));
            }
            mCheck.startTXtest();
        }
    }

    private void finish(String text) {
        // Removing the pending timeout stops a later FAIL from reporting a second result.
        removeMessages(CitUWB_SEBinding.FAIL);
        mActivity.curStep = 0;
        mActivity.runOnUiThread(() -> {
            mActivity.textView.setText(text);
            mActivity.findViewById(R.id.uwb_se_binding_start_bt).setEnabled(true);
        });
        // Teardown continues on this thread: the property is set to false, then UWB is restored.
        sendEmptyMessage(CitUWB_SEBinding.SET_PROP_FALSE);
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
                case CitUWB_SEBinding.TRRIGER:
                    // The timeout is posted before the first step, so it also covers a stalled
                    // enable or a binding reply that never arrives.
                    sendEmptyMessageDelayed(CitUWB_SEBinding.FAIL, TIME_OUT_TOTAL);
                    sendEmptyMessage(CitUWB_SEBinding.SET_PROP_TRUE);
                    break;
                case CitUWB_SEBinding.SET_PROP_TRUE:
                    act.setProp("true");
                    sendEmptyMessage(CitUWB_SEBinding.ENABLE_UWB);
                    break;
                case CitUWB_SEBinding.ENABLE_UWB:
                    // UWB is switched on only if it is off. The binding reset follows 1000 ms
                    // later, and binding follows the reset after another 200 ms.
                    if (!act.uwbManager.isUwbEnabled()) {
                        act.uwbManager.setUwbEnabled(true);
                    }
                    sendEmptyMessageDelayed(CitUWB_SEBinding.RESET_UWB_BINDING_STATE, 1000);
                    break;
                case CitUWB_SEBinding.RESET_UWB_BINDING_STATE:
                    act.resetUWBBindingStatus();
                    sendEmptyMessageDelayed(CitUWB_SEBinding.UWB_SE_BINDING, 200);
                    break;
                // No next step is posted here. The run continues only when the check, SUCCESS or
                // FAIL is posted elsewhere, or when the timeout fires.
                case CitUWB_SEBinding.UWB_SE_BINDING:
                    act.curStep = CitUWB_SEBinding.UWB_SE_BINDING;
                    act.seBinding();
                    break;
                case CitUWB_SEBinding.UWB_SE_BINDING_CHECK:
                    act.curStep = CitUWB_SEBinding.UWB_SE_BINDING_CHECK;
                    act.checkSEBindingRes();
                    break;
                case CitUWB_SEBinding.SUCCESS:
                    finish("UWB SE binding success");
                    break;
                case CitUWB_SEBinding.FAIL:
                    finish("UWB SE binding failed");
                    break;
                case CitUWB_SEBinding.SET_PROP_FALSE:
                    act.setProp("false");
                    sendEmptyMessage(CitUWB_SEBinding.DISABLE_UWB);
                    break;
                case CitUWB_SEBinding.DISABLE_UWB:
                    // The comparison with mUWBOriginStatus means a device that already had UWB on
                    // keeps it on.
                    if (act.uwbManager.isUwbEnabled() != act.mUWBOriginStatus) {
                        act.uwbManager.setUwbEnabled(act.mUWBOriginStatus);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Teardown steps do not post FAIL on error, because FAIL leads back into them and
            // could repeat without end.
            if (msg.what != CitUWB_SEBinding.FAIL && msg.what != CitUWB_SEBinding.SET_PROP_FALSE && msg.what != CitUWB_SEBinding.DISABLE_UWB) {
                sendEmptyMessage(CitUWB_SEBinding.FAIL);
            }
        }
    }
}
