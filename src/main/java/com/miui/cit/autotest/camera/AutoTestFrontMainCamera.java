/*
 * Front camera auto test with no human judgement. It resolves the camera for role 1 and opens
 * CitTakePicActivity in auto test mode without a capture button. It passes only when that screen
 * returns result code 1; every other outcome, including no resolvable camera, reports -1 under the
 * item name TEST_FRONTCAMERA.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.R;
import com.miui.cit.camera.CameraHelper;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.log.CitLog;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestFrontMainCamera extends CitBaseActivity {
    private static final String TAG = "AutoTestFrontMainCamera";
    /**
     * Read by autoTestFinish. It stays false when no camera id is found, so that path reports -1.
     */
    public boolean testResult = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getDescription() {
        return "AutoTestFrontMainCamera";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.info(TAG, "*onCreate event*");
        this.mTestPanelTextView.setText(R.string.front_camera_label);
        setPassFailBtnVisiblity(false);
        String cameraId = CameraHelper.getCameraOpenId(this, "1");
        if (!TextUtils.isEmpty(cameraId)) {
            openCameraActivity(cameraId);
        } else {
            autoTestFinish();
        }
    }

    private void openCameraActivity(String cameraId) {
        Intent intent = new Intent(this, CitTakePicActivity.class);
        CitLog.info(TAG, "* will jump to cameracheck activity, cameraId:" + cameraId);
        intent.putExtra("autoTestMode", true);
        intent.putExtra("auto_test_flag", true);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("showCatchBtn", false);
        // Request code 2 is not checked in onActivityResult; only the result code decides the
        // outcome.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CitLog.info(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == 1) {
            this.testResult = true;
            autoTestFinish();
            return;
        }
        this.testResult = false;
        autoTestFinish();
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_FRONTCAMERA");
        setResult(this.testResult ? 1 : -1, intent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestFrontMainCamera.class.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLog.info(TAG, "* onDestroy event *");
    }
}
