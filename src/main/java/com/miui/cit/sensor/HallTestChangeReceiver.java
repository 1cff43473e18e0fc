/*
 * Receives hall change events from HallSensorTestHelper and applies them on the activity's UI
 * thread: it moves the circle view to the reported hall, shows near or far, and enables pass when
 * the helper reports that all halls passed.
 */
package com.miui.cit.sensor;

import com.miui.cit.R;

/** Hall receiver of CitHallTest2_0Activity: moves the circle to the hall under test. */
class HallTestChangeReceiver implements HallSensorTestHelper.HallChangeReceiver {
    private final CitHallTest2_0Activity mActivity;

    HallTestChangeReceiver(CitHallTest2_0Activity activity) {
        mActivity = activity;
    }

    @Override
    public void hallChanged(int idx, int status) {
        final CitHallTest2_0Activity a = mActivity;
        a.runOnUiThread(() -> {
            java.util.List<HallSensorTestHelper.HallSensorInfo> list = a.mHallSensorTestHelper.getHallSensorInfoList();
            if (a.mHallTestView != null && !list.isEmpty()) {
                // The index is clamped to the last entry, so an index of 5 with three halls shows
                // the third.
                a.mHallTestView.updateCircleInfo(list.get(Math.min(idx, list.size() - 1)));
            }
            if (a.mTextView != null) {
                String state = a.getString(status == HallSensorTestHelper.HallSensorInfo.HALL_NEAR
                        ? R.string.sensor_hall_paste : R.string.sensor_hall_far);
                a.mTextView.setText(String.format(a.getString(R.string.sensor_pattern), state));
            }
        });
    }

    @Override
    public void allPassed() {
        mActivity.runOnUiThread(() -> mActivity.setPassButtonEnable(true));
    }
}
