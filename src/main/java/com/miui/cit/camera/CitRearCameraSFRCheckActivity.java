/*
 * Rear-camera variant of the base test: a RAW10 capture analysed with the config stored under
 * REAR_CAMERA.
 */
package com.miui.cit.camera;

import com.miui.cit.manager.SfrManager;

public class CitRearCameraSFRCheckActivity extends CitCameraSFRBaseActivity {


    @Override
    protected int getImageFormat() {
        // RAW10 makes the base save packed, 8-byte-aligned rows under a _RAW10.raw name.
        return CAMERA_TEST_TYPE_RAW10;
    }
    
    @Override
    protected SfrManager.CameraSFRConfig getCameraSFRConfig() {
        return SfrManager.getInstance().getCameraSFRConfig("REAR_CAMERA");
    }

    @Override
    public String getClassName() {
        return CitRearCameraSFRCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitRearCameraSFRCheckActivity.class.getSimpleName();
    }
}
