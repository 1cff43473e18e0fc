/*
 * Runs the rear main camera auto-test. onCreate asks CameraHelper for an openable id for camera
 * "0" and launches CitTakePicActivity for a result. onActivityResult turns that result into
 * testResult. autoTestFinish returns 1 or -1 to the caller under item name TEST_REARCAMERA, then
 * closes the activity.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.R;
import com.miui.cit.camera.CameraHelper;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestRearMainCamera extends CitBaseActivity {
    private static final String TAG = AutoTestRearMainCamera.class.getSimpleName();

    public boolean testResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.i(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.cit_camera_rearsub);
        setPassFailBtnVisiblity(false);
        String cameraId = CameraHelper.getCameraOpenId(AutoTestRearMainCamera.this, "0");
        if (!TextUtils.isEmpty(cameraId)) {
            openCameraActivity(cameraId);
        } else {
            // An empty id means no camera is launched, and the item reports -1 because testResult
            // keeps its false default.
            autoTestFinish();
        }
    }

    @Override
    public String getClassName() {
        return AutoTestRearMainCamera.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestRearMainCamera.class.getSimpleName();
    }


    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        mIntent.putExtra("itemName", "TEST_REARCAMERA");
        setResult(testResult ? 1 : -1, mIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CitLog.i(TAG, "* onDestroy event *");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CitLog.i(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        // Only the custom code 1 passes; RESULT_OK (-1) and RESULT_CANCELED (0), e.g. after a back
        // press, are both reported as failures.
        if (resultCode == 1) {
            testResult = true;
            autoTestFinish();
        } else {
            testResult = false;
            autoTestFinish();
        }
    }

    private void openCameraActivity(String cameraId) {
        Intent intent = new Intent(AutoTestRearMainCamera.this, CitTakePicActivity.class);
        CitLog.i(TAG, "* will jump to cameracheck activity, cameraId:" + cameraId);
        // These extras configure CitTakePicActivity for automatic use; request code 2 is not read
        // back in onActivityResult.
        intent.putExtra("autoTestMode", true);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("showCatchBtn", false);
        startActivityForResult(intent, 2);
    }
}
