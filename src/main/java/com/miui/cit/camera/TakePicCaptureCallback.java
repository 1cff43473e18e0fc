/*
 * Sends each completed capture result to one of four handlers chosen by mType, all working on
 * CitTakePicActivity state. Preview processing runs a small state machine on mState under
 * mCameraStateLock: 2 means previewing, and 3 means waiting for precapture. Leaving state 3
 * submits every pending still capture and returns to 2. Actuator frames drive the write/read cycle
 * of CitRearMainCameraActuatorCheckActivity, setting a new code after each confirmed echo until
 * mTestCount reaches 3.
 */
package com.miui.cit.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

/**
 * Capture callbacks of CitTakePicActivity. 0: touch focus (marks the focus done once AF locks);
 * 1: preview/precapture frames (each is read for the TOF distance and hardware-check result; an
 * auto test starts the capture itself; once 3A converges, or after
 * the 5 s precapture timeout, the still picture is taken); 2: the still capture (reads the TOF
 * distance and hardware-check result, then unlocks focus); 3: the actuator check frames.
 */
class TakePicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private final CitTakePicActivity mActivity;
    private final int mType;
    /**
     * Counts results that echoed the current code since the last write. Only the actuator handler
     * uses it.
     */
    private int mSeenCount = 0;

    TakePicCaptureCallback(CitTakePicActivity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Any other type value is ignored.
        switch (mType) {
            case 0:
                touchFocus(result);
                break;
            case 1:
                process(result);
                break;
            case 2:
                // The same callback also serves the preview after a touch focus: only the still
                // request carries a JPEG orientation.
                if (request.get(CaptureRequest.JPEG_ORIENTATION) == null) {
                    process(result);
                    break;
                }
                // The still frame's TOF distance and check result are read before
                // finishedCaptureLocked runs.
                mActivity.readCamTOF(result);
                mActivity.getCameraHardwareCheckResult(result);
                synchronized (mActivity.mCameraStateLock) {
                    mActivity.finishedCaptureLocked();
                }
                break;
            case 3:
                actuator(result);
                break;
        }
    }

    private void touchFocus(TotalCaptureResult result) {
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        // A frame without an AF state is skipped, and the focus timeout stays posted.
        if (afState == null) {
            return;
        }
        // Both locked states end the focus, so a lens that locked without focusing still runs
        // foucsSucess.
        if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
            // The pending timeout is removed first so it cannot fire after a success.
            // mFoucViewRunnable is then posted one second later.
            mActivity.mAutoFoucView.removeCallbacks(mActivity.mFoucsTimeout);
            mActivity.mAutoFoucView.post(() -> {
                mActivity.foucsSucess();
                mActivity.mAutoFoucView.postDelayed(mActivity.mFoucViewRunnable, 1000L);
            });
        }
    }

    private void process(CaptureResult result) {
        // The casts hold because process receives only the TotalCaptureResult passed to
        // onCaptureCompleted.
        mActivity.readCamTOF((TotalCaptureResult) result);
        mActivity.getCameraHardwareCheckResult((TotalCaptureResult) result);
        synchronized (mActivity.mCameraStateLock) {
            if (mActivity.mState == 2) {
                // In an auto test with no capture button, a preview frame with captures pending
                // starts the capture without any tap. This repeats on every state-2 frame while
                // captures remain pending.
                if (mActivity.mAutoTestMode && !mActivity.mIsShowCatchBtn && mActivity.mPendingUserCaptures > 0) {
                    mActivity.takePictureLocked();
                }
            } else if (mActivity.mState == 3) {
                boolean readyToCapture = true;
                // With mNoAFRun set, focus is not awaited, and only AE and AWB can hold the
                // capture back.
                if (!mActivity.mNoAFRun) {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    readyToCapture = afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
                }
                // Legacy devices skip the AE/AWB check, so only focus gates them.
                if (!mActivity.isLegacyLocked()) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);
                    // AE and AWB must both report CONVERGED. A null state, such as a frame without
                    // 3A metadata, keeps waiting.
                    readyToCapture = readyToCapture && aeState != null && awbState != null
                            && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                            && awbState == CaptureResult.CONTROL_AWB_STATE_CONVERGED;
                }
                // The timeout is checked only while not ready. Once it reports expiry, the capture
                // goes ahead without convergence.
                if (!readyToCapture && mActivity.hitTimeoutLocked()) {
                    Log.w(CitTakePicActivity.TAG, "Timed out waiting for pre-capture sequence to complete.");
                    readyToCapture = true;
                }
                // All pending captures go out at once: with mPendingUserCaptures at 2, two stills
                // are submitted, the counter drops to 0 and the state returns to 2. If ready with
                // none pending, the state stays 3.
                if (readyToCapture && mActivity.mPendingUserCaptures > 0) {
                    while (mActivity.mPendingUserCaptures > 0) {
                        mActivity.captureStillPictureLocked();
                        mActivity.mPendingUserCaptures--;
                    }
                    mActivity.mState = 2;
                }
            }
        }
    }

    private void actuator(TotalCaptureResult result) {
        // Type 3 requires the activity to be a CitRearMainCameraActuatorCheckActivity, or this
        // cast throws.
        CitRearMainCameraActuatorCheckActivity act = (CitRearMainCameraActuatorCheckActivity) mActivity;
        // Early frames only initialise. Once init succeeds, the first code is written with this
        // frame's number, and nothing is read until a later frame.
        if (!act.mInitialized) {
            act.init(result);
            if (act.mInitialized) {
                act.mStartRead = true;
                act.writeValue(result.getFrameNumber());
            }
            return;
        }
        // Once mTestCount reaches 3, every further frame is ignored.
        if (act.mTestCount >= 3) {
            return;
        }
        if (!act.mStartRead) {
            act.mStartRead = true;
        }
        act.readValue(result);
        Integer setCode = (Integer) result.get(act.ACTUATOR_SET_RESULT);
        // The entry at (mIndex - 1) modulo mTestValueSize is compared with the set result. With
        // mIndex 5 and four codes, that is entry 0.
        Integer current = (Integer) act.mActuatorValueList.get((act.mIndex - 1) % act.mTestValueSize);
        // readValue marks a code on its first echo and reads it back on the second: then the next
        // code is set.
        if (setCode != null && setCode.equals(current) && ++mSeenCount >= 2) {
            // Reset before writing so the next code needs its own two matches.
            mSeenCount = 0;
            if (act.mTestCount < 3) {
                act.writeValue(result.getFrameNumber());
            }
        }
    }
}
