/*
 * Looks the view up by id when run, so the id must exist in the activity's layout; otherwise
 * findViewById returns null and the call throws.
 */
package com.miui.cit.auxiliary;

/** Fan check screen, UI thread: enables or disables one of its buttons. */
class ButtonEnableRunnable implements Runnable {
    private final CitFanHardwareCheck mActivity;
    private final int mId;
    private final boolean mEnable;

    ButtonEnableRunnable(CitFanHardwareCheck activity, int id, boolean enable) {
        mActivity = activity;
        mId = id;
        mEnable = enable;
    }

    @Override
    public void run() {
        mActivity.findViewById(mId).setEnabled(mEnable);
    }
}
