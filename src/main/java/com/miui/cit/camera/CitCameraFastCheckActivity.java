/*
 * Runs CitTakePicActivity once per camera id. startTest fetches the id list and launches the first
 * capture. Each onActivityResult then either advances mCameraIndex and launches the next camera,
 * or, for the last camera, hands the result to CitCameraCheckActivity. mCameraIndex always points
 * at the camera whose capture is pending, so getCameraId names it in logs and in the launch
 * extras. One failed result stops the chain at once.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;

/**
 * Fast camera check: takes one picture with every camera the device lists, one after another and
 * without a capture button, then shows the last picture for the tester to pass. It fails as soon as
 * one camera delivers no picture.
 */
public class CitCameraFastCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitCameraFastCheckActivity.class.getSimpleName();
    private static final int REQUEST_FAST_TAKE_PIC = 3;
    /**
     * Starts as an empty array, so a failing getCameraIdList leaves zero cameras instead of null,
     * and startTest then finishes.
     */
    private String[] mCameraIds = new String[0];
    private int mCameraIndex = 0;

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_camera_fast_check_title);
    }

    @Override
    public String getClassName() {
        return CitCameraFastCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_camera_fast_check_title);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_camera_fast_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_camera_fast_check_summary);
    }

    @Override
    public boolean getIsShowBtn() {
        return false;
    }

    /** The camera now under test. */
    @Override
    public String getCameraId() {
        // Returns an empty string once the index is past the list, which includes the case where
        // no camera was found.
        return mCameraIndex < mCameraIds.length ? mCameraIds[mCameraIndex] : "";
    }

    @Override
    public void startTest() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraIds = cameraManager.getCameraIdList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "cameras to check: " + mCameraIds.length);
        // Reset so a repeated startTest begins again at the first camera.
        mCameraIndex = 0;
        if (mCameraIds.length == 0) {
            CitUtils.showToast(CitApplication.getApp(), getString(R.string.cit_vga_camera_cameralist_fail));
            finish();
            return;
        }
        takePicture(getCameraId());
    }

    private void takePicture(String cameraId) {
        Log.i(TAG, "take a picture with camera " + cameraId);
        Intent intent = new Intent(this, CitTakePicActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("autoTestMode", true);
        intent.putExtra("showCatchBtn", false);
        intent.putExtra("NeedSetExtendedSceneMode", isNeedSetExtndedSceneMode());
        intent.putExtra("cameraTestTitle", getItemTitle() + " " + cameraId);
        intent.putExtra(OperationModeTag, mOperationMode);
        startActivityForResult(intent, REQUEST_FAST_TAKE_PIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "camera " + getCameraId() + " result: " + resultCode);
        // A result code of 1 with an intent counts as a picture. Any other code, such as a
        // cancelled activity, or a null intent fails the whole check without trying the remaining
        // cameras.
        if (resultCode != 1 || data == null) {
            // This camera gave no picture: the check fails.
            CitUtils.showToast(CitApplication.getApp(), getString(R.string.cit_cant_capture_camera));
            fail();
            return;
        }
        // With three cameras, indexes 0 and 1 delete their picture and move on, and index 2 falls
        // through to the parent handler below.
        if (mCameraIndex < mCameraIds.length - 1) {
            // Only the last picture is shown; the others are removed once taken.
            String picPath = data.getStringExtra("savedPicPath");
            if (picPath != null) {
                CitUtils.deleteFile(picPath);
            }
            mCameraIndex++;
            takePicture(getCameraId());
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The check stays manual: the pass button is enabled only after the last camera's result
        // has reached the parent.
        setPassButtonEnable(true);
    }
}
