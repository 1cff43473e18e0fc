/*
 * Answers the Compate device queries from several sources. These are camera counts, the rules
 * config, framework resources, system properties read through SystemProperty or reflection,
 * CitUtils helpers and the SDK level. The two inherited helpers are used directly: mConfigCompate
 * for the audio rules and mSoftCompate for the microphone list. The audio lookup fetches the
 * product name again through CompateMgr instead of calling this object.
 */
package com.miui.cit.compate;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.xmlconfig.model.AudioRuleItem;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class CompateImp extends Compate {
    private static final String TAG = CompateImp.class.getSimpleName();
    private static final String NAVIGATION_EXIST = "1";
    private static final String NAVIGATION_NOT_EXIST = "0";

    @Override
    public boolean isDualCameraDevice() {
        return Camera.getNumberOfCameras() > 2;
    }

    @Override
    public String getAudioCalibrateType() {
        List<AudioRuleItem> audioRuleList = mConfigCompate.getAudioList();
        String currentProduct = CompateMgr.getCompate("compate_type").getProductName();
        String type = "none";
        if (audioRuleList == null || audioRuleList.isEmpty()
                || TextUtils.isEmpty(currentProduct)) {
            return type;
        }
        for (AudioRuleItem prodcut:audioRuleList) {
            if (currentProduct != null && currentProduct.equals(prodcut.productName)) {
                type = prodcut.calibrateType;
                break;
            }
        }
        return type;
    }

    @Override
    public List<String> getSupportMicList() {
        return mSoftCompate.getSupportMicList();
    }

    @Override
    public boolean isNavigationBar(Context context) {
        boolean hasNavigationBar = false;

        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if (NAVIGATION_EXIST.equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if (NAVIGATION_NOT_EXIST.equals(navBarOverride)){
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @Override
    public int getRomType() {
        // Maps the build check to a number: 1 when SystemProperty.isMiuiBuild is true, 0
        // otherwise.
        return SystemProperty.isMiuiBuild() ? 1 : 0;
    }

    @Override
    public boolean isMiui() {
        return SystemProperty.isMiuiBuild();
    }

    @Override
    public int getPlatformType() {
        return SystemProperty.getPlatformType();
    }

    @Override
    public String getProductName() {
        return SystemProperty.getProductName();
    }

    @Override
    public String getFpType() {
        String fPvendor = SystemProperty.getProperty("persist.vendor.sys.fp.vendor");
        return TextUtils.isEmpty(fPvendor) ? "none" : fPvendor;
    }

    @Override
    public boolean isSupportNfc(){
         return CitUtils.isSupportNfc(CitApplication.getApp());
    }

    @Override
    public boolean isSupportWirelee(){
         return true;
    }

    @Override
    public boolean isExistMic(String micType){
        if(TextUtils.isEmpty(micType)){
            return false;
        }

        return getSupportMicList().contains(micType);
    }

    @Override
    public boolean isAndroidVersionMoreO(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    @Override
    public boolean isGlobalVersion(){
        return !CitUtils.isChinese();
    }
}
