/*
 * Reports each configured camera's fuse ID as read from system properties. executeWork checks that
 * the "auto_test_camera_fuseid" config exists, then getParamFormJson turns each config entry into
 * a camera name plus an ordered list of property names. getCamFuseIDInfo then records the first
 * non-empty property value per camera as lines of "name:value;". The test fails if any camera has
 * every property empty. The joined lines become the test data, and message 1002 is posted to
 * mWorkHandler one second later.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTestFuseIDActivity extends AutoTestBaseActivity {
    /**
     * Filled by getParamFormJson and read by getCamFuseIDInfo. Nothing clears it, so entries
     * accumulate across calls.
     */
    private List<CameraFuseIdInfo> cameraFuseIDInfoList = new ArrayList<>();
    /**
     * Starts at pass and can only change to -1.
     */
    private int testResult = 1;
    private String testExtraData;
    private static final String TAG = AutoTestFuseIDActivity.class.getSimpleName();

    /**
     * For a camera "rear" with properties [p1, p2], where p1 is empty and p2 is "ABC", the output
     * is "rear:ABC;\n". If both are empty, the output is "rear:   ;\n" and the test fails. A
     * camera with no property names appends only its name, with no separator or newline, and does
     * not change the result.
     */
    private void getCamFuseIDInfo() {
        StringBuilder builderCamFuseIDInfo = new StringBuilder();
        for (int i = 0; i < cameraFuseIDInfoList.size(); i++) {
            CameraFuseIdInfo info = cameraFuseIDInfoList.get(i);
            builderCamFuseIDInfo.append(info.name);
            for (int j = 0; j < info.syspropNames.size(); j++) {
                String strSysprop = info.syspropNames.get(j);
                l0.DiagUtils.logVerbose(TAG, "** get strSysprop: " + strSysprop);
                String propRes = SystemProperties.get(strSysprop, "");
                if (TextUtils.isEmpty(propRes)) {
                    // Failure is recorded only after the last candidate property also comes back
                    // empty.
                    if (j == info.syspropNames.size() - 1){
                        builderCamFuseIDInfo.append(":   ;\n");
                        l0.DiagUtils.logVerbose(TAG, "** the last sysprop,but res is empty,will set fail **");
                        testResult = -1;
                    }
                    continue;
                }
                builderCamFuseIDInfo.append(":" + propRes + ";\n");
                // The first non-empty property is used for this camera
                break;
            }
        }
        String strCamFuseIDInfo = builderCamFuseIDInfo.toString();
        // Only the final trailing newline is removed, so lines stay separated but the data does
        // not end in "\n".
        testExtraData = strCamFuseIDInfo.endsWith("\n")
                ? strCamFuseIDInfo.substring(0, strCamFuseIDInfo.length() - 1)
                : strCamFuseIDInfo;
    }

    /**
     * A missing "name" becomes "" through optString. A missing "fuseid_sysprop" throws
     * JSONException, and a non-string element fails the cast. Both are caught, so the camera is
     * still added with whatever names were collected before the error.
     */
    private void getParamFormJson() {
        List<JSONObject> camFuseIDConfigList = com.miui.cit.manager.AutoTestConfigManager.getInstance()
                .getItemConfig("auto_test_camera_fuseid")
                .getList(
                        "support_cam_fuseid_config",
                        new ArrayList<>(),
                        JSONObject.class);
        l0.DiagUtils.logVerbose(TAG, "** camFuseIDConfigList.size: " + camFuseIDConfigList.size());
        for (int i = 0; i < camFuseIDConfigList.size(); i++) {
            List<String> syspropNames = new ArrayList<String>();
            JSONObject jsonObject = camFuseIDConfigList.get(i);
            String name = jsonObject.optString("name");
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("fuseid_sysprop");
                l0.DiagUtils.logVerbose(TAG, "** name: " + name + ",jsonArray.length(): " + jsonArray.length() + "," + jsonArray);
                for (int j = 0; j < jsonArray.length(); j++){
                    String strSysprop = (String) jsonArray.get(j);
                    syspropNames.add(strSysprop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraFuseIdInfo fuseIdInfo = new CameraFuseIdInfo();
            fuseIdInfo.name = name;
            fuseIdInfo.syspropNames = syspropNames;
            cameraFuseIDInfoList.add(fuseIdInfo);
        }
    }

    @Override
    public void executeWork() {
        // Without the config the item is marked not available and no result or data is set.
        if (com.miui.cit.manager.AutoTestConfigManager.getInstance().getMenuListConfig("auto_test_camera_fuseid") == null) {
            l0.DiagUtils.logVerbose(TAG, "** get configTable is null,pls check json file if there is auto_test_camera_fuseid");
            autoTestNotAvailable(mItemName);
            return;
        }
        getParamFormJson();
        getCamFuseIDInfo();
        setmItemResult(testResult);
        setmTestData(testExtraData);
        // Message 1002 is sent one second after the result and data are stored.
        mWorkHandler.sendEmptyMessageDelayed(1002, 1000L);
    }

    @Override
    public String getClassName() {
        return AutoTestFuseIDActivity.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return AutoTestFuseIDActivity.class.getSimpleName();
    }

    @Override
    public String getSummary(Context context) {
        return AutoTestFuseIDActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.DiagUtils.logVerbose(TAG, "******* in onCreate event *********");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("DIAG_CAMFUSEID");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
