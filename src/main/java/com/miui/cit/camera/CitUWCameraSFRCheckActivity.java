package com.miui.cit.camera;

import com.miui.cit.manager.SfrManager;

// 超广角影像质量
public class CitUWCameraSFRCheckActivity extends CitCameraSFRBaseActivity {
    @Override
    protected int getImageFormat() {
        return 2;
    }

    @Override
    protected SfrManager.CameraSFRConfig getCameraSFRConfig() {
        // Selects the ultra-wide SFR settings by this exact key string; a key spelled differently
        // would select a different config or none.
        return SfrManager.getInstance().getCameraSFRConfig("URTRA_CAMERA");
    }

    @Override
    public String getClassName() {
        // Reports this activity's class name, so anything keyed on
        // getClassName sees this test as the ultra-wide one.
        return CitUWCameraSFRCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitUWCameraSFRCheckActivity.class.getSimpleName();
    }
}
