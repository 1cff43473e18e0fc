/*
 * Runs the front camera auto-test. onCreate resolves an openable id for camera "1" through
 * CameraHelper and launches CitTakePicActivity for a result. onActivityResult maps that answer to
 * pass or fail. autoTestFinish returns 1 or -1 to the caller under item name TEST_FRONTCAMERA,
 * then closes the activity.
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

public class AutoTestFrontMainCamera extends CitBaseActivity {
    private static final String TAG = AutoTestFrontMainCamera.class.getSimpleName();

    public boolean testResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.i(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.cit_camera_rearsub);
        setPassFailBtnVisiblity(false);
        String cameraId = CameraHelper.getCameraOpenId(AutoTestFrontMainCamera.this, "1");
        if (!TextUtils.isEmpty(cameraId)) {
            openCameraActivity(cameraId);
        } else {
            // No usable id: testResult is still false, so the item reports -1 without opening a
            // camera.
            autoTestFinish();
        }
    }

    @Override
    public String getClassName() {
        return AutoTestFrontMainCamera.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestFrontMainCamera.class.getSimpleName();
    }


    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        mIntent.putExtra("itemName", "TEST_FRONTCAMERA");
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
        // Only the custom code 1 counts as a pass; RESULT_CANCELED (0) from a back press and
        // RESULT_OK (-1) both fail.
        if (resultCode == 1) {
            testResult = true;
            autoTestFinish();
        } else {
            testResult = false;
            autoTestFinish();
        }
    }

    private void openCameraActivity(String cameraId) {
        Intent intent = new Intent(AutoTestFrontMainCamera.this, CitTakePicActivity.class);
        CitLog.i(TAG, "* will jump to cameracheck activity, cameraId:" + cameraId);
        // These extras configure CitTakePicActivity for automatic use; request code 2 is not read
        // back in onActivityResult.
        intent.putExtra("autoTestMode", true);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("showCatchBtn", false);
        startActivityForResult(intent, 2);
    }
}
