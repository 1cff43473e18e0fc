/*
 * Bundles the activity's small deferred actions into one Runnable picked by mType, so each can be
 * posted to a view or removed as its own instance. A type other than 0, 1 or 2 does nothing.
 */
package com.miui.cit.camera;

import android.view.View;

/** Small tasks of CitTakePicActivity: 0 hides the focus marker, 1 ends a touch focus that timed out, 2 takes the picture. */
class TakePicTask implements Runnable {
    private final CitTakePicActivity mActivity;
    private final int mType;

    TakePicTask(CitTakePicActivity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    @Override
    public void run() {
        switch (mType) {
            case 0:
                mActivity.mAutoFoucView.setVisibility(View.GONE);
                break;
            case 1:
                mActivity.mAutoFoucView.focusFinished();
                mActivity.mAutoFoucView.setVisibility(View.GONE);
                break;
            case 2:
                // Taking the picture changes camera state and so holds mCameraStateLock. The
                // view-only tasks run without the lock.
                synchronized (mActivity.mCameraStateLock) {
                    mActivity.takePictureLocked();
                }
                break;
        }
    }
}
