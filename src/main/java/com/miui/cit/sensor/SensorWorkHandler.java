/*
 * Polls the fold hall state on the main looper. Each MSG_CHECK_STATUS message shows the current
 * fold state once any near or far event has been counted. It then either enables the pass button
 * when both have been seen, or posts itself again after 500 ms. The counters and the fold flag
 * belong to the activity and are only read here.
 */
package com.miui.cit.sensor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.R;

/**
 * Work handler of CitFoldHallTestActivity: message 1001 shows the fold hall state and enables
 * pass once both near and far were seen; until then it checks again every 500 ms.
 */
class SensorWorkHandler extends Handler {
    private static final int MSG_CHECK_STATUS = 1001;
    private final CitFoldHallTestActivity mActivity;
    private final int mKind;

    SensorWorkHandler(CitFoldHallTestActivity activity, int kind) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ends the polling loop for other messages or for a finishing or destroyed activity,
        // because nothing is posted again on this path.
        if (msg.what != MSG_CHECK_STATUS || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        CitFoldHallTestActivity a = mActivity;
        TextView status = (TextView) a.findViewById(R.id.tv_hall_status);
        // The status text stays unset and keeps its old visibility until at least one hall event
        // has been counted.
        if (status != null && (a.mHallNearCount > 0 || a.mHallFarCount > 0)) {
            String state = a.getString(a.isFoldStatus ? R.string.sensor_hall_paste : R.string.sensor_hall_far);
            status.setText(String.format(a.getString(R.string.sensor_pattern), state));
            status.setVisibility(View.VISIBLE);
        }
        // Polling stops once both counts are positive; otherwise it repeats every 500 ms.
        if (a.mHallNearCount > 0 && a.mHallFarCount > 0) {
            a.setPassButtonEnable(true);
        } else {
            sendEmptyMessageDelayed(MSG_CHECK_STATUS, 500L);
        }
    }
}
