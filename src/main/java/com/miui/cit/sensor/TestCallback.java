/*
 * Sends hall-sensor and screen-change callbacks to one of two activities, chosen by mKind, and
 * casts the stored Activity to match. Every UI change is posted through runOnUiThread, so views
 * are touched on the UI thread whatever thread calls in. Callbacks that do not match the kind are
 * ignored.
 */
package com.miui.cit.sensor;

import android.app.Activity;

import com.miui.cit.R;
import com.miui.cit.interactive.ScreenChangedCallback;

/**
 * Callback of sensor screens. Kind 1 (CitPenHallTestActivity): hall changes refresh the pen hall
 * rows, all passed enables pass. Kind 2 (CitProximitySensorCheckSecondScreenActivity): shows on
 * which screen the sensor works.
 */
class TestCallback implements HallSensorTestHelper.HallChangeReceiver, ScreenChangedCallback {
    private final Activity mActivity;
    private final int mKind;

    TestCallback(Activity activity, int kind) {
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void hallChanged(int idx, int status) {
        if (mKind == 1) {
            // The cast holds only if kind 1 was paired with this activity in the constructor; any
            // other pairing throws ClassCastException.
            final CitPenHallTestActivity a = (CitPenHallTestActivity) mActivity;
            a.runOnUiThread(() -> {
                if (a.mPenHallTestAdapter != null) {
                    // idx and status are not read here; the whole list is refreshed instead.
                    a.mPenHallTestAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void allPassed() {
        if (mKind == 1) {
            final CitPenHallTestActivity a = (CitPenHallTestActivity) mActivity;
            a.runOnUiThread(() -> a.setPassButtonEnable(true));
        }
    }

    @Override
    public void screenChanged(float screenId) {
        if (mKind == 2) {
            final CitProximitySensorCheckSecondScreenActivity a = (CitProximitySensorCheckSecondScreenActivity) mActivity;
            a.runOnUiThread(() -> {
                if (a.mTextView != null) {
                    // An id of exactly 1.0 means the sub screen; any other value shows the main
                    // screen.
                    a.mTextView.setText(screenId == 1.0f ? R.string.sensor_location_sub_screen
                            : R.string.sensor_location_main_screen);
                }
            });
        }
    }
}
