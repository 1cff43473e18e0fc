/*
 * Runs the rear main camera check with no tester input: onCreate hides the pass and fail buttons,
 * resolves the open id for camera "0" and starts CitTakePicActivity in auto-test mode with request
 * code 2. The capture screen's result alone decides the outcome, and autoTestFinish reports it
 * under item name TEST_REARCAMERA.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.R;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestRearMainCamera extends CitBaseActivity {
    private static final String TAG = AutoTestRearMainCamera.class
            .getSimpleName();
    /**
     * Set only from onActivityResult; autoTestFinish maps true to 1 and false to -1.
     */
    public boolean testResult = false;

    @Override
    public String getClassName() {
        return AutoTestRearMainCamera.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestRearMainCamera.class.getSimpleName();
    }

    @Override
    public void autoTestFinish() {
        Intent i = new Intent().putExtra("itemName",
                "TEST_REARCAMERA");
        // An empty camera id reaches here with testResult still false, so it reports -1.
        AutoTestRearMainCamera.this.setResult(testResult ? 1 : -1, i);
        finish();
    }

    private void openCameraActivity(String cameraId) {
        Intent intent = new Intent(AutoTestRearMainCamera.this,
                CitTakePicActivity.class);
        l0.c_2.logInfo(TAG, "* will jump to cameracheck activity, cameraId:"
                + cameraId);
        intent.putExtra("autoTestMode", true);
        intent.putExtra("auto_test_flag", true);
        intent.putExtra("cameraId", cameraId);
        // showCatchBtn is false here, where the image test passes true.
        intent.putExtra("showCatchBtn", false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logInfo(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.autoTestCamera);
        setPassFailBtnVisiblity(false);
        String rearMainCameraId = com.miui.cit.camera.CameraHelper
                .getCameraOpenId(this,
                        "0");
        if (!TextUtils.isEmpty(rearMainCameraId)) {
            openCameraActivity(rearMainCameraId);
        } else {
            autoTestFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        l0.c_2.logInfo(TAG, "* onActivityResult event" + ",requestCode :" + requestCode
                + ",resultCode:" + resultCode);
        // Only result code 1 passes; every other code, including 0, fails with -1.
        if (resultCode == 1) {
            testResult = true;
            autoTestFinish();
        } else {
            testResult = false;
            autoTestFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logInfo(TAG, "* onDestroy event *");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
