/*
 * Supplies the tele camera's settings to the shared SFR check base activity: image format code 2
 * and the SfrManager configuration stored under "TELE_CAMERA". It also reports its own class and
 * simple names to identify the test.
 */
package com.miui.cit.camera;

import com.miui.cit.manager.SfrManager;

// 远摄影像质量
public class CitTeleCameraSFRCheckActivity extends CitCameraSFRBaseActivity {
    @Override
    protected int getImageFormat() {
        return 2;
    }

    @Override
    protected SfrManager.CameraSFRConfig getCameraSFRConfig() {
        return SfrManager.getInstance().getCameraSFRConfig("TELE_CAMERA");
    }

    @Override
    public String getClassName() {
        return CitTeleCameraSFRCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitTeleCameraSFRCheckActivity.class.getSimpleName();
    }
}
