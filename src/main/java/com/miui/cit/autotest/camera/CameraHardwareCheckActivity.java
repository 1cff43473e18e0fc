/*
 * Runs the inherited photo-capture screen with one extra request setting and reports a single
 * check value back to its caller. onCreate reads the integer to send from the launching intent.
 * setCameraHardwareCheck writes it into each capture request it is given, and
 * getCameraHardwareCheckResult reads the matching result field from each finished capture.
 * autoTestFinish returns the last value read as "checkResult" with result code 101.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.miui.cit.camera.CitTakePicActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraHardwareCheckActivity extends CitTakePicActivity{

    private String TAG = CameraHardwareCheckActivity.class.getName();

    /**
     * Custom capture keys built by name; the request key carries hardwareFunc, and the result key
     * is read back from each TotalCaptureResult.
     */
    private final CaptureRequest.Key CAMERA_HARDWARE_CHECK_SET_REQUEST_KEY = new CaptureRequest.Key<Integer>("com.xiaomi.subdev.custom.enable", Integer.class);
    private final CaptureResult.Key CAMERA_HARDWARE_CHECK_GET_RESULT_KEY = new CaptureResult.Key<Integer>("com.xiaomi.subdev.custom.result", Integer.class);


    private List cameraHardwareCheckConfigList = new ArrayList<>();
    private int hardwareFunc;

    private Integer results = null;
    private boolean hasPass = false;

    @Override
    public void autoTestFinish() {
        Intent result = new Intent();
        Log.v(TAG, "autoTestFinish,results: " + results + ",hasPass:" + hasPass);
        // A captured value always wins. 0 is sent only when captures arrived but none carried the
        // field. When no capture result arrived at all, results is still null and null is sent.
        if (results == null && hasPass){
            result.putExtra("checkResult", 0);
        }else{
            result.putExtra("checkResult", results);
        }
        setResult(101, result);
        finish();
    }

    @Override
    public void getCameraHardwareCheckResult(TotalCaptureResult result) {
        // Example: frame A carries 5, so results becomes 5 and hasPass false; frame B carries
        // nothing, so hasPass becomes true but results stays 5.
        Integer ret = (Integer) result.get(CAMERA_HARDWARE_CHECK_GET_RESULT_KEY);
        if (ret != null){
            results = ret;
            hasPass = false;
        }else{
            hasPass = true;
        }
        Log.v(TAG, "getCameraHardwareCheckResult: " + ret + ",getFrameNumber： " + result.getFrameNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "** onCreate **");
        // The value is read before super.onCreate, so it is already set for anything the base
        // class starts there.
        hardwareFunc = getIntent().getIntExtra("hardWareCheckVal", 0);
        super.onCreate(savedInstanceState);
        mHandler.sendEmptyMessageDelayed(1003, 5000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the check cannot be left that way; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "** onDestroy **");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenOnWhenLocked();
    }

    @Override
    public void setCameraHardwareCheck(CaptureRequest.Builder captureBuilder) {
        Log.v(TAG, "** setCameraHardwareCheck,hardwareFunc: " + hardwareFunc);
        captureBuilder.set(CAMERA_HARDWARE_CHECK_SET_REQUEST_KEY, (Integer) hardwareFunc);
    }
}
