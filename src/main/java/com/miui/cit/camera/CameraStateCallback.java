/*
 * Handles CameraDevice lifecycle events for CitTakePicActivity. It changes mState and
 * mCameraDevice only under mCameraStateLock, so the capture callbacks see the two consistent.
 * Every event releases mCameraOpenCloseLock, so whatever waits on that lock can go on whether the
 * open succeeded or not. An opened device moves mState to 1, and SessionStateCallback later moves
 * it to 2.
 */
package com.miui.cit.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

/**
 * Device callback of CitTakePicActivity: keeps the opened device, releases the open lock and
 * starts the preview session; a lost or failing device ends the test as failed.
 */
class CameraStateCallback extends CameraDevice.StateCallback {
    private final CitTakePicActivity mActivity;

    CameraStateCallback(CitTakePicActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        Log.i(CitTakePicActivity.TAG, "onOpened: " + cameraDevice.getId());
        synchronized (mActivity.mCameraStateLock) {
            mActivity.mState = 1;
            mActivity.mCameraOpenCloseLock.release();
            mActivity.mCameraDevice = cameraDevice;
            try {
                // The id is used as an array index, so a non-numeric id or one past the array's
                // end throws. The exception is logged, and the preview still starts.
                mActivity.mCameraDeviceArray[Integer.parseInt(cameraDevice.getId())] = cameraDevice;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // This runs while still holding the lock, so the session is built on the device just
            // stored.
            mActivity.createCameraPreviewSessionLocked();
        }
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        Log.i(CitTakePicActivity.TAG, "onDisconnected: " + cameraDevice.getId());
        synchronized (mActivity.mCameraStateLock) {
            mActivity.mState = 0;
            mActivity.mCameraOpenCloseLock.release();
            cameraDevice.close();
            mActivity.mCameraDevice = null;
        }
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        Log.e(CitTakePicActivity.TAG, "onError: " + cameraDevice.getId() + ", error: " + error);
        synchronized (mActivity.mCameraStateLock) {
            mActivity.mState = 0;
            mActivity.mCameraOpenCloseLock.release();
            cameraDevice.close();
            mActivity.mCameraDevice = null;
        }
        // Set outside the lock. Only onError ends the test, since a disconnect just closes the
        // device and clears it.
        mActivity.testResult = false;
        mActivity.runOnUiThread(mActivity::autoTestFinish);
    }
}
