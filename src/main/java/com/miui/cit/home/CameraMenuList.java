/*
 * Builds the camera test menu from 17 test screen class names. The list is trimmed on devices
 * whose name starts with "lmi", according to the ro.boot.camera.config property. Other devices,
 * and lmi devices without the property, get the full array. Values "0" and "1" remove fixed
 * entries, and any other value keeps them all.
 */
package com.miui.cit.home;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.miui.cit.camera.CitCameraFastCheckActivity;
import com.miui.cit.camera.CitDepthCameraCheckActivity;
import com.miui.cit.camera.CitFrontCameraCheckActivity;
import com.miui.cit.camera.CitFrontRearDualCameraCheckActivity;
import com.miui.cit.camera.CitFrontRearSubCameraCheckActivity;
import com.miui.cit.camera.CitIrCameraCheckActivity;
import com.miui.cit.camera.CitIrCameraiLedCheckActivity;
import com.miui.cit.camera.CitMacroCameraCheckActivity;
import com.miui.cit.camera.CitMainCameraCheckActivity;
import com.miui.cit.camera.CitRearDualCameraCheckActivity;
import com.miui.cit.camera.CitRearDualSecondCameraCheckActivity;
import com.miui.cit.camera.CitRearDualThirdCameraCheckActivity;
import com.miui.cit.camera.CitRearSubCameraCheckActivity;
import com.miui.cit.camera.CitRearSubSecondCameraCheckActivity;
import com.miui.cit.camera.CitTele5XCameraCheckActivity;
import com.miui.cit.camera.CitTeleCameraCheckActivity;
import com.miui.cit.camera.CitUltraCameraCheckActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraMenuList extends MenuList {
    private static String[] mMenuArray = null;
    private static final String TAG = CameraMenuList.class.getSimpleName();

    static {
        // Seventeen fully qualified class names; the removals below keep the order of the rest.
        mMenuArray = new String[] {
                CitMainCameraCheckActivity.class.getName(),
                CitFrontCameraCheckActivity.class.getName(),
                CitRearDualCameraCheckActivity.class.getName(),
                CitRearSubCameraCheckActivity.class.getName(),
                CitIrCameraCheckActivity.class.getName(),
                // Camera iLed
                CitIrCameraiLedCheckActivity.class.getName(),

                CitFrontRearSubCameraCheckActivity.class.getName(),
                CitFrontRearDualCameraCheckActivity.class.getName(),
                CitRearSubSecondCameraCheckActivity.class.getName(),
                CitRearDualSecondCameraCheckActivity.class.getName(),
                CitCameraFastCheckActivity.class.getName(),
                CitUltraCameraCheckActivity.class.getName(),
                CitMacroCameraCheckActivity.class.getName(),
                CitTeleCameraCheckActivity.class.getName(),
                CitDepthCameraCheckActivity.class.getName(),
                CitTele5XCameraCheckActivity.class.getName(),
                CitRearDualThirdCameraCheckActivity.class.getName(),
        };
    }
    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();

        // Built on every call, though only the branch for a non-empty config uses it.
        ArrayList<String> mTmpMenuList = new ArrayList<>(Arrays.asList(mMenuArray));
        // The name is lower-cased first, so "LMI..." matches too; the check is on the prefix, not
        // on the exact name.
        if (Build.DEVICE.toLowerCase().startsWith("lmi")) {
            // The empty default sends an unset property to the full-list branch.
            String configeType = SystemProperties.get("ro.boot.camera.config", "");
            if(configeType.isEmpty()) {
                mResultList = wrappMenuList(mMenuArray);
            } else {
                if ("0".equals(configeType)) {
                    Log.d(TAG, "** check it's high config type **");
                    // Config "0", logged as the high config type, drops only the macro camera
                    // check, so 17 rows become 16.
                    mTmpMenuList.remove(CitMacroCameraCheckActivity.class.getName());
                } else if ("1".equals(configeType)) {
                    Log.d(TAG, "check it's low config type");
                    // Config "1", logged as the low config type, drops the tele and the second
                    // rear dual checks, so 17 rows become 15.
                    mTmpMenuList.remove(CitTeleCameraCheckActivity.class.getName());//for tele camera
                    mTmpMenuList.remove(CitRearDualSecondCameraCheckActivity.class.getName());
                } else {
                    Log.d(TAG, "check it's not high nor low config type,becase configeType= " + configeType);
                }
                // The array is sized exactly, so toArray fills it in place rather than allocating
                // a new one.
                String[] tempString = new String[mTmpMenuList.size()];
                tempString = mTmpMenuList.toArray(tempString);
                mResultList = wrappMenuList(tempString);
            }
        } else {
            mResultList = wrappMenuList(mMenuArray);
        }

        // Every branch assigns mResultList before this return.
        return mResultList;
    }
}
