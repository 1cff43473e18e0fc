/*
 * Loads the auxiliary test menu from a JSON parameter file once, when the holder-based singleton
 * is first requested, and launches the activity behind a chosen item. The constructor resolves a
 * config path and falls back to a bundled asset when that path does not exist. It drops items
 * rejected by the filter checker, and the SAR item when neither sensor is present, then appends
 * the rest to a list that the getters hand out directly. runTest first looks the item name up in a
 * name-to-class mapping; unmapped names are handled as camera tools or as fingerprint calibration
 * chosen by a system property. The constructor does not fill product name, version or the
 * calibration reset command, which are plain settable fields.
 */
package com.miui.cit.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.home.MenuItem;
import com.miui.cit.utils.CitUtils;

import i0.CancelListener;
import i0.RegionConfirmListener;
import i0.ShellCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.miui.cit.parser.AuxiliaryConfigFilterChecker;
import k0.ParamConfigLoader;

import l0.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuxiliaryMenuConfigManager extends ConfigManager {
    private static final String CAMERA_TOOLS_CALIBRATION = "com.xiaomi.cameratools.calibration.CalibrationCheckActivity";
    private static final String CAMERA_TOOLS_OTP_DOWNLOAD = "com.xiaomi.cameratools.otp.OtpWriter";
    private static final String CAMERA_TOOLS_PACKAGE_NAME = "com.xiaomi.cameratools";
    private static final String FP_FOD_CALIBRATION_GOODIX = "com.goodix.fingerprint.setting.DualRubberTestActivity";
    private static final String FP_FOD_CALIBRATION_GOODIX_PACKAGE = "com.goodix.fingerprint.setting";
    private static final String FP_FOD_CALI_CMDS = "fod_cali_cmds";
    private static final String FP_FOD_CALI_SUPPORT_FRAME_CMDS = "support_frame_cmds";
    private static final String FP_SENSOR_TYPE_FPC_FOD = "fpc_fod";
    private static final String FP_SENSOR_TYPE_JIIOV = "jiiov";
    public static final String TAG = AuxiliaryMenuConfigManager.class.getSimpleName();
    private static AuxiliaryMenuConfigManager mInstance = null;
    private AuxiliaryConfigFilterChecker mConfigFilterChecker;
    /**
     * Holds MenuItem objects in file order; getMenuItemList and getMenuItems both return this same
     * list object, so callers share it and can modify it.
     */
    private List mAuxiliaryMenuItems = new ArrayList();
    /**
     * Public as well as reachable through its getter and setter; nothing in this class assigns it.
     */
    public String mFodCaliResetCmd;
    private String mProductName;
    private String mVersion;

    /**
     * The holder class is initialized, and the private constructor run, on the first call only;
     * JVM class initialization guarantees this happens once even across threads.
     */
    public static AuxiliaryMenuConfigManager getInstance() {
        return AuxHolder.INSTANCE;
    }

    public String getDescription() {
        return TAG;
    }

    @Override 
    public List getMenuItemList() {
        return mAuxiliaryMenuItems;
    }

    public AuxiliaryConfigFilterChecker getConfigFilterChecker() {
        return mConfigFilterChecker;
    }

    @Override 
    public void runTest(Context context, MenuItem menuItem) {
        Intent intent;
        String str = TAG;
        ConfigUtils.logInfo(str, "Run test: " + menuItem.name);
        // null means the name has no in-app activity mapping, which sends control into the name
        // checks below.
        String str2 = AuxiliaryMenuNameActivityMapping.getClassName(menuItem.name);
        Intent intent2 = new Intent();
        if (str2 == null) {
            if ("camera_cali".equals(menuItem.name)) {
                // The camera tool activities start only when their package is installed; otherwise
                // the call silently does nothing.
                if (CitUtils.isAppInstalled(CitApplication.getApp(), CAMERA_TOOLS_PACKAGE_NAME)) {
                    intent = intent2;
                    intent.setClassName(CAMERA_TOOLS_PACKAGE_NAME, CAMERA_TOOLS_CALIBRATION);
                    context.startActivity(intent);
                }
            } else if ("cam_otp_down_load_test".equals(menuItem.name)) {
                if (CitUtils.isAppInstalled(CitApplication.getApp(), CAMERA_TOOLS_PACKAGE_NAME)) {
                    intent = intent2;
                    intent.setClassName(CAMERA_TOOLS_PACKAGE_NAME, CAMERA_TOOLS_OTP_DOWNLOAD);
                    context.startActivity(intent);
                }
            } else if ("fp_fod_cali".equals(menuItem.name)) {
                // When the item config has support_frame_cmds set to true, the first entry of
                // fod_cali_cmds is run as a shell program and the whole list is handed to the
                // callback; this is independent of the activity launch that follows.
                ConfigTable itemConfig = getItemConfig("fp_fod_cali");
                if (itemConfig != null) {
                    boolean supportFrameCmds = itemConfig.getBoolean(FP_FOD_CALI_SUPPORT_FRAME_CMDS, false);
                    List caliCmds = itemConfig.getList(FP_FOD_CALI_CMDS, new ArrayList(), String.class);
                    if (supportFrameCmds && caliCmds != null) {
                        CitUtils.execShellProgram(str, (String) caliCmds.get(0), new ShellCallback(this, caliCmds));
                    }
                }
                // The vendor property picks the target. Two sensor types get explicit components
                // with autorun extras, three listed values show a confirmation dialog instead, and
                // any other value falls back to the default calibration activity.
                String property = ConfigUtils.getProperty("persist.vendor.sys.fp.vendor");
                ConfigUtils.logDebug(str, " run on FP_FOD_CALI,fpType: " + property);
                // For example, a value of fpc_fod selects the optical sensor-test activity and
                // sends caller=caliCIT, while jiiov selects the after-sales calibration activity
                // and sends caller=CIT.
                if (property.equals(FP_SENSOR_TYPE_FPC_FOD)) {
                    ComponentName componentName = new ComponentName("com.fingerprints.optical", "com.fingerprints.optical.testtool.sensortest.SensorTestActivity");
                    try {
                        intent2.setComponent(componentName);
                        intent2.putExtra("autorun", "true").putExtra("automatic", "true").putExtra("caller", "caliCIT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (property.equals(FP_SENSOR_TYPE_JIIOV)) {
                    ComponentName componentName2 = new ComponentName("com.jiiov.fingerprint_factorytest", "com.jiiov.fingerprint_factorytest.xiaomi.XiaomiAfterSalesCalibrationActivity");
                    try {
                        intent2.setComponent(componentName2);
                        intent2.putExtra("autorun", "true").putExtra("automatic", "true").putExtra("caller", "CIT");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (property.equals("goodix_us") || property.equals("qcom_us") || property.equals("goodix_us2")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.region_confirm_title).setMessage(R.string.region_confirm_content).setPositiveButton(R.string.region_confirm_ok, new RegionConfirmListener(property, context)).setNegativeButton(R.string.region_confirm_cancel, new CancelListener());
                    builder.create().show();
                    // Returning here skips the startActivity below; anything that happens after
                    // the user confirms is up to RegionConfirmListener.
                    return;
                } else {
                    intent2.setClassName(FP_FOD_CALIBRATION_GOODIX_PACKAGE, FP_FOD_CALIBRATION_GOODIX);
                }
                // Reached from every vendor branch except the dialog branch; the intent carries
                // whichever component or class that branch set.
                context.startActivity(intent2);
            } else {
                ConfigUtils.logError(TAG, "Unable to locate the test activity!!");
            }
        } else {
            try {
                // The class is loaded by name with the application as package source, but the
                // launch goes through context cast to Activity, so callers must pass an Activity.
                // A missing class or a SecurityException is caught, and nothing starts.
                intent2.setClass(CitApplication.getApp(), Class.forName(str2));
                ((Activity) context).startActivity(intent2);
            } catch (ClassNotFoundException | SecurityException unused) {
            }
        }
    }

    @Override 
    public HashMap getMenuListConfig(String str) {
        for (int i = 0; i < this.mAuxiliaryMenuItems.size(); i++) {
            MenuItem menuItem = (MenuItem) this.mAuxiliaryMenuItems.get(i);
            if (menuItem.name.equals(str)) {
                return menuItem.config;
            }
        }
        return null;
    }

    /**
     * Private, so only AuxHolder creates the instance. A read or parse failure leaves the menu
     * list empty or partly filled instead of throwing.
     */
    private AuxiliaryMenuConfigManager() {
        this.mConfigFilterChecker = AuxiliaryConfigFilterChecker.create();
        ParamConfigLoader paramConfigLoader = new ParamConfigLoader();
        // Seeds the loader with the default path before resolvePath, which may replace it;
        // exists() then checks the resolved result.
        paramConfigLoader.path = "/odm/etc/cit_param_config.json";
        // Fetched once before the loop, because only the SAR item needs it.
        SensorManager sensorManager = (SensorManager) CitApplication.getApp().getSystemService(Context.SENSOR_SERVICE);
        paramConfigLoader.path = paramConfigLoader.resolvePath();
        String strReadFile = null;
        if (ConfigUtils.exists(paramConfigLoader.path)) {
            ConfigUtils.logDebug("d", "the json file path is : " + paramConfigLoader.path);
            strReadFile = ConfigUtils.readFile(paramConfigLoader.path);
        } else {
            try {
                ConfigUtils.logDebug("d", "the json file does not exists, will read json data from assests file");
                strReadFile = ConfigUtils.readStream(CitApplication.getApp().getResources().getAssets().open("cit_config/cit_param_config.json"));
            } catch (Exception e) {
                ConfigUtils.logError("d", Log.getStackTraceString(e));
            }
        }
        // Covers both a failed asset read, where strReadFile stays null, and an empty file; in
        // either case the menu list stays empty.
        if (TextUtils.isEmpty(strReadFile)) {
            ConfigUtils.logError("d", "read the json file fail!");
            return;
        }
        try {
            // Only the auxiliaryTestItems array is read; a missing key throws JSONException and
            // ends loading with nothing added.
            JSONArray jSONArray = new JSONObject(strReadFile).getJSONArray("auxiliaryTestItems");
            for (int i = 0; i < jSONArray.length(); i++) {
                MenuItem menuItem = new MenuItem();
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String string = jSONObject.getString("name");
                // Filtered names are logged and skipped, so they never get the sensor check and
                // never reach the list.
                if (getConfigFilterChecker().isFilter(jSONObject.getString("name"))) {
                    ConfigUtils.logDebug("d", "the test item : '" + jSONObject.getString("name") + "' is filtered !");
                } else {
                    if (string.equals("sar_sensor_collect_cali")) {
                        // Vendor-specific SAR sensor types; skip the item when neither is present
                        Sensor defaultSensor = sensorManager.getDefaultSensor(33171015);
                        Sensor defaultSensor2 = sensorManager.getDefaultSensor(33171016);
                        if (defaultSensor == null && defaultSensor2 == null) {
                            ConfigUtils.logDebug("d", "** check it's a sar sensor collect and cali test item but there is no sar sensor from sys api,will jump to next **");
                            continue;
                        }
                    }
                    // name and caption are required; a missing caption throws JSONException, which
                    // aborts the whole loop and not just this item.
                    menuItem.name = jSONObject.getString("name");
                    menuItem.caption = jSONObject.getString("caption");
                    if (jSONObject.has("config")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("config");
                        // Each key of the optional config object is copied into the item's config
                        // map with its raw JSON value type.
                        Iterator<String> itKeys = jSONObject2.keys();
                        while (itKeys.hasNext()) {
                            String next = itKeys.next();
                            menuItem.putConfig(next, jSONObject2.get(next));
                        }
                    }
                    // Adds through the getter to the shared list, so list order is file order
                    // minus the skipped items.
                    getMenuItems().add(menuItem);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public String getProductName() {
        return this.mProductName;
    }

    public void setProductName(String str) {
        this.mProductName = str;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public void setVersion(String str) {
        this.mVersion = str;
    }

    public List getMenuItems() {
        return this.mAuxiliaryMenuItems;
    }

    /**
     * Builds a new list of names in menu order on each call; changing it does not change the menu.
     */
    public List getHomeMenuItemNames() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.mAuxiliaryMenuItems.size(); i++) {
            arrayList.add(((MenuItem) this.mAuxiliaryMenuItems.get(i)).name);
        }
        return arrayList;
    }

    /**
     * Returns the caption of the first item with that name, or null if none matches.
     */
    public String getHomeMenuItemCaption(String str) {
        for (int i = 0; i < this.mAuxiliaryMenuItems.size(); i++) {
            MenuItem menuItem = (MenuItem) this.mAuxiliaryMenuItems.get(i);
            if (menuItem.name.equals(str)) {
                return menuItem.caption;
            }
        }
        return null;
    }

    public String getFodCaliResetCmd() {
        return this.mFodCaliResetCmd;
    }

    public void setFodCaliResetCmd(String str) {
        this.mFodCaliResetCmd = str;
    }

    // Holder for the lazily created singleton
    static class AuxHolder {
        static AuxiliaryMenuConfigManager INSTANCE = new AuxiliaryMenuConfigManager();

        private AuxHolder() {
        }
    }
}
