/*
 * Menu screen for auxiliary tools built on the shared home activity. getMenuList takes the items
 * from AuxiliaryMenuConfigManager and fills in each item's title. A name listed in
 * TestItemRegistry.ACTIVITY_MAP gets its title by loading that class, creating an instance and
 * calling its getItemTitle through reflection. Three fixed names without a mapped class take their
 * titles from a static map. On each resume a configured shell reset command is run, but only if it
 * is nonempty.
 */
package com.miui.cit.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ShellResultCallback;

import com.miui.cit.CitApplication;
import com.miui.cit.audio.SpecialTestHashMap;
import com.miui.cit.home.AbstractHomeActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.utils.CitUtils;

import i0.TestItemRegistry;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import l0.CitHelper;

import R.LogHelper;

public class AuxiliaryActivity extends AbstractHomeActivity {
    public static final String TAG = AuxiliaryActivity.class.getSimpleName();

    /**
     * Built once when the class loads and shared by all instances; values are looked up by item
     * name and cast to String.
     */
    private static HashMap mSpecialTestMap;
    static {
        mSpecialTestMap = new SpecialTestHashMap(1);
    }

    private AuxiliaryMenuConfigManager mAxiliaryMenuConfigManager;

    public AuxiliaryActivity() {
        // The singleton is fetched at construction, so getMenuList can use it without any
        // lifecycle call having run.
        mAxiliaryMenuConfigManager = AuxiliaryMenuConfigManager.getInstance();
    }

    public String getClassName() {
        return AuxiliaryActivity.class.getName();
    }

    public String getDescription() {
        return CitApplication.getApp().getString(2131690021);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690021);
    }

    /**
     * Fills in titles on the items in place and returns that same list. A name with no mapped
     * class and no special case is only logged, and its title is left as it was.
     */
    public List getMenuList() {
        List<HomeMenuItem> items = mAxiliaryMenuConfigManager.getMenuItems();

        CitHelper.logInfo(TAG, "** AxiliaryMenuConfigManager.getHomeMenuItems size: " + items.size());
        for (int i = 0; i < items.size(); i++) {
            HomeMenuItem item = items.get(i);
            String itemName = item.name;

            // Passing null as the default makes an unmapped name come back as null, which selects
            // the branch below.
            String className = TestItemRegistry.ACTIVITY_MAP.getOrDefault(itemName, null);
            if (className == null) {
                if ("camera_cali".equals(itemName)) {
                    LogHelper.logString("** special activity,will set item:", itemName, TAG);
                    item.title = (String) mSpecialTestMap.get("camera_cali");
                } else if ("cam_otp_down_load_test".equals(itemName)) {
                    LogHelper.logString("** special activity,will set item:", itemName, TAG);
                    item.title = (String) mSpecialTestMap.get("cam_otp_down_load_test");
                } else if ("fp_fod_cali".equals(itemName)) {
                    LogHelper.logString("** special activity,will set item:", itemName, TAG);
                    item.title = (String) mSpecialTestMap.get("fp_fod_cali");
                } else {
                    CitHelper.logError(TAG, "Unable to locate the test activity!!" + itemName);
                }
            } else {
                try {
                    Class<?> clazz = Class.forName(className);
                    // newInstance needs an accessible no-argument constructor; the object goes
                    // through no activity lifecycle and is used only for its title.
                    Object instance = clazz.newInstance();

                    // getDeclaredMethod finds only methods declared by that class itself, so a
                    // getItemTitle that is only inherited raises NoSuchMethodException.
                    Method method = clazz.getDeclaredMethod("getItemTitle");
                    Object result = method.invoke(instance);
                    String testTitle = (String) result;

                    CitHelper.logInfo(TAG, "get test item's title: " + testTitle);
                    item.title = testTitle;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Every reflection failure is caught and printed, so one bad entry keeps its
                    // old title without stopping the loop.
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    public String getToolTitle() {
        return CitApplication.getApp().getString(2131690021);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from launched items are only logged and change no state.
        CitHelper.logWarn(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
    }

    public void onClick(View view) {
        CitHelper.logError(TAG, "**  onClick event ** ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeListView.setConfigType(3);
        mCommonToolbar.setLeftText(CitApplication.getApp().getString(2131690021));
        mCommonToolbar.setOptionMenuVisible(false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume: *****");
        String cmd = AuxiliaryMenuConfigManager.getInstance().getFodCaliResetCmd();
        // TextUtils.isEmpty covers both null and "", so the command runs only when the config
        // supplies one.
        if (!TextUtils.isEmpty(cmd)) {
            CitUtils.execShellProgram(TAG, cmd, new ShellResultCallback(0, this));
        }
    }
}
