/*
 * Receives the configured capture session and stores it on the activity. It then starts the
 * repeating preview request with mPreCaptureCallback and sets mState to 2, the state in which that
 * callback acts on preview frames.
 */
package com.miui.cit.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

/** Session callback of CitTakePicActivity: sets up 3A and starts the preview; a failed session fails the test. */
class SessionStateCallback extends CameraCaptureSession.StateCallback {
    private final CitTakePicActivity mActivity;

    SessionStateCallback(CitTakePicActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        synchronized (mActivity.mCameraStateLock) {
            if (mActivity.mCameraDevice == null) {
                // The device may have closed while the session was configuring, and the late
                // session is then ignored.
                return;
            }
            mActivity.mCaptureSession = session;
            try {
                mActivity.setup3AControlsLocked(mActivity.mPreviewRequestBuilder);
                mActivity.setCameraHardwareCheck(mActivity.mPreviewRequestBuilder);
                session.setRepeatingRequest(mActivity.mPreviewRequestBuilder.build(),
                        mActivity.mPreCaptureCallback, mActivity.mBackgroundHandler);
                // Set only after the repeating request is accepted. A failure leaves the state
                // unchanged and skips the actuator check.
                mActivity.mState = 2;
            } catch (CameraAccessException | IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
        // Runs outside the lock, after the preview has started.
        mActivity.processActuatorCheck();
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Log.e(CitTakePicActivity.TAG, "onConfigureFailed");
        mActivity.showToast("Failed to configure camera.");
        mActivity.testResult = false;
        mActivity.runOnUiThread(mActivity::autoTestFinish);
    }
}
