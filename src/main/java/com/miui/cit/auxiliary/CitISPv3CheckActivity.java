/*
 * Opens the camera check of its base class for camera "0", with the back-button flag on. Before
 * the base class's onCreate runs, it sets the camera operation mode from the "isp_v3_test" menu
 * config. Any activity result closes the screen.
 */
package com.miui.cit.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.camera.CitCameraCheckActivity;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;

import java.util.HashMap;

public class CitISPv3CheckActivity extends CitCameraCheckActivity {
    private static final String TAG = "CitISPv3CheckActivity";

    private static final String CAMERA_OPERATION_MODE = "camera_operation_mode";
    /**
     * Default mode string, used when the config has no camera_operation_mode entry.
     */
    private static final String mCameraOperationMode = "0x9510";

    private void initParameter() {
        final HashMap<String, String> items = AuxiliaryMenuConfigManager.getInstance()
                .getMenuListConfig("isp_v3_test");
        if (items != null) {
            // Integer.decode accepts the "0x" hex form as well as decimal; a malformed config
            // value throws NumberFormatException out of onCreate. When the menu config is null,
            // mOperationMode keeps the base-class value.
            mOperationMode = Integer.decode(items.getOrDefault(CAMERA_OPERATION_MODE, mCameraOperationMode));
            Log.d(TAG, "get isp v3 operation mode: " + mOperationMode);
        }
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_item_isp_v3_check);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_item_isp_v3_check);
    }

    @Override
    public String getClassName() {
        return CitISPv3CheckActivity.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, " ==> onCreate");
        // Called before super.onCreate so the mode is set before the base class's onCreate runs.
        initParameter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getCameraId() {
        return "0";
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "* ISPv3CheckActivity::onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        // Closes the activity for every request and result code.
        finish();
    }
}
