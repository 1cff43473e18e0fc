/*
 * Runs an automatic check of camera hardware functions across the cameras listed in the
 * auto_test_camera_hardware config; the result text labels function ids 0 to 3 as Actuator, OIS,
 * Aperture and Zoom. onCreate loads the config into a list of CameraHardwareConfig entries. Two
 * indices then walk that list: the camera position, and the function position within that camera.
 * startCheck launches CameraHardwareCheckActivity for the current pair, onActivityResult records
 * PASS or FAIL text or asks for a retry, and checkFinish advances the indices. Each next step is
 * scheduled by posting message 1001 after one second, and autoTestFinish returns the collected
 * text with mResult.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.CitHandler;

import com.miui.cit.R;
import com.miui.cit.camera.CameraHelper;
import com.miui.cit.config.CameraSupport;
import com.miui.cit.config.ItemConfig;
import com.miui.cit.config.ItemConfigManager;
import com.miui.cit.log.CitLog;
import com.miui.cit.utils.TagUtil;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTestCameraHardwareActivity extends CitBaseActivity {
    private static final String FAIL = "FAIL \n";
    private Handler mTakePicHandler;
    private String TAG;
    /**
     * Overall result handed to setResult. It starts at 1 and is only lowered: to 2 when the config
     * is missing or empty, and to -1 when a camera or function fails.
     */
    private int mResult = 1;
    /**
     * Index into mCameraHardwareCheckConfigList of the camera being checked. It is -1 until
     * onCreate moves it to 0.
     */
    private int currentCheckCamPostion = -1;
    /**
     * Index into the current camera's functionList. getCheckHardwareVal can push it one ahead when
     * the actuator and OIS checks are merged.
     */
    private int currentCheckHardwareFunctionPostion = -1;
    private final int MSG_TAKE_PIC = 1001;
    private List mCameraHardwareCheckConfigList = new ArrayList();
    /**
     * Consecutive failed attempts for the current function. It is reset to 0 on a pass or after
     * the third failure.
     */
    private int reCheckNum = 0;
    private final int MAX_RECHECK_NUM = 3;
    /**
     * Set by onActivityResult when a failed function should be run again instead of being
     * recorded.
     */
    private boolean needReCheck = false;
    /**
     * One line per checked function, such as "name OIS: PASS", each ending in a newline. It is
     * sent back as the itemData extra.
     */
    StringBuilder resStrBuilder = new StringBuilder();

    public AutoTestCameraHardwareActivity() {
        this.TAG = AutoTestCameraHardwareActivity.class.getName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is consumed by returning true, so it does nothing here; every other key goes
        // to the superclass.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public String getDescription() {
        return "AutoTestCameraHardwareActivity";
    }

    /**
     * Fills mCameraHardwareCheckConfigList from the JSON config, with one entry per element of
     * cameras_hardware_check_config. Each entry holds camera_id, camera_name and the
     * function_parameter ids in their config order.
     */
    private void getConfigInfo() {
        int supportUltraWideCamera = CameraSupport.ultraWideCamera;
        ItemConfig configTable = ItemConfigManager.INSTANCE.getItemConfig("auto_test_camera_hardware");
        if (configTable == null) {
            CitLog.debug(this.TAG, "** get configTable is null,pls check json file if there is auto_test_camera_hardware");
            this.mResult = 2;
            return;
        }
        List camConfigList = configTable.getList("cameras_hardware_check_config", new ArrayList(), JSONObject.class);
        int len = camConfigList.size();
        TagUtil.log("** camConfigList.size: ", len, this.TAG);
        // An empty list sets the result to 2 but does not return; the loop below simply adds
        // nothing.
        if (len <= 0) {
            this.mResult = 2;
        }
        for (int i = 0; i < camConfigList.size(); i++) {
            CameraHardwareConfig mCameraConfing = new CameraHardwareConfig();
            JSONObject oneItem = (JSONObject) camConfigList.get(i);
            // camera_id is cast to Integer, so the config must store it as a JSON integer.
            int cameraId = ((Integer) oneItem.opt("camera_id")).intValue();
            String cameraName = oneItem.optString("camera_name");
            CitLog.debug(this.TAG, "** id: " + cameraId + " ,name: " + cameraName);
            mCameraConfing.cameraId = cameraId;
            mCameraConfing.cameraName = cameraName;
            try {
                JSONArray funcionParamArray = oneItem.getJSONArray("function_parameter");
                int funcionParamNum = funcionParamArray.length();
                // All ids are parsed into this array before any of them is added. A failure
                // partway through therefore leaves this camera's functionList empty, and the
                // camera is still appended below.
                int[] mFunctionIDParam = new int[funcionParamNum];
                for (int j = 0; j < funcionParamArray.length(); j++) {
                    mFunctionIDParam[j] = ((Integer) funcionParamArray.get(j)).intValue();
                    CitLog.debug(this.TAG, "    funcitonIDParam: " + mFunctionIDParam[j]);
                }
                for (int j2 = 0; j2 < funcionParamNum; j2++) {
                    mCameraConfing.functionList.add(Integer.valueOf(mFunctionIDParam[j2]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mCameraHardwareCheckConfigList.add(mCameraConfing);
        }
    }

    /**
     * Resolves the configured camera role to an openable camera id and starts
     * CameraHardwareCheckActivity with request code 101 for the current function. Once the camera
     * index passes the end of the list, the test finishes instead.
     */
    public final void startCheck() {
        if (this.currentCheckCamPostion >= this.mCameraHardwareCheckConfigList.size()) {
            autoTestFinish();
            return;
        }
        int cameraId = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).cameraId;
        String cameraRole = String.valueOf(cameraId);
        String analyseCameraId = CameraHelper.getCameraOpenId(this, cameraRole);
        // When the role cannot be resolved, every function of this camera is recorded as FAIL
        // without opening it. mResult becomes -1, and the walk moves on to the next camera after
        // one second.
        if (TextUtils.isEmpty(analyseCameraId)) {
            CitLog.debug(this.TAG, "camera role id: " + cameraRole + " ,getCameraOpenId is Empty,failed!");
            this.mResult = -1;
            ArrayList<Integer> hardwareFunctionPosList = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).functionList;
            String camName = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).cameraName;
            for (Integer hardwareFunc : hardwareFunctionPosList) {
                int hardwareFuncInt = hardwareFunc.intValue();
                if (hardwareFuncInt == 2) {
                    this.resStrBuilder.append(camName).append(" Aperture: ");
                } else if (hardwareFuncInt == 1) {
                    this.resStrBuilder.append(camName).append(" OIS: ");
                } else if (hardwareFuncInt == 0) {
                    this.resStrBuilder.append(camName).append(" Actuator: ");
                } else if (hardwareFuncInt == 3) {
                    this.resStrBuilder.append(camName).append(" Zoom: ");
                }
                this.resStrBuilder.append("FAIL  \n");
            }
            this.currentCheckCamPostion++;
            this.currentCheckHardwareFunctionPostion = 0;
            this.mTakePicHandler.sendEmptyMessageDelayed(1001, 1000L);
            return;
        }
        // This runs before the intent is built because it may advance
        // currentCheckHardwareFunctionPostion onto a merged OIS entry.
        int hardwareCheckVal = getCheckHardwareVal(this.currentCheckCamPostion);
        Intent intent = new Intent(this, CameraHardwareCheckActivity.class);
        intent.putExtra("cameraId", analyseCameraId);
        intent.putExtra("showCatchBtn", false);
        intent.putExtra("NeedSetExtendedSceneMode", false);
        intent.putExtra("cameraTestTitle", ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).cameraName);
        intent.putExtra("hardWareCheckVal", hardwareCheckVal);
        startActivityForResult(intent, 101);
    }

    /**
     * Turns the current function id into a one-bit request value 2^id; for example, id 2 gives 4
     * and id 3 gives 8. When the camera's first function is 0 and its second is 1, both are merged
     * into one check: the index moves to 1 and the value becomes 1|2 = 3. With functionList [0, 1,
     * 3], position 0 yields 3 and leaves the index at 1, so the following step checks id 3 with
     * value 8.
     */
    private int getCheckHardwareVal(int currentCheckCamPos) {
        ArrayList<Integer> hardwareFunctionPosList = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(currentCheckCamPos)).functionList;
        CitLog.debug(this.TAG, "** currentCheckCamPostion: " + currentCheckCamPos + ",currentCheckHardwareFunctionPostion:" + this.currentCheckHardwareFunctionPostion + ",FunctionList'size: " + hardwareFunctionPosList.size());
        int hardwareCheckVal = (int) Math.pow(2.0d, hardwareFunctionPosList.get(this.currentCheckHardwareFunctionPostion).intValue());
        if (this.currentCheckHardwareFunctionPostion == 0 && hardwareFunctionPosList.get(this.currentCheckHardwareFunctionPostion).intValue() == 0 && hardwareFunctionPosList.size() >= 2) {
            int functionIdNext = hardwareFunctionPosList.get(this.currentCheckHardwareFunctionPostion + 1).intValue();
            if (functionIdNext == 1) {
                CitLog.debug(this.TAG, "** need check focus motor and OIS together **");
                this.currentCheckHardwareFunctionPostion++;
                // focus motor bit combined with OIS bit
                hardwareCheckVal = ((int) Math.pow(2.0d, 0.0d)) | ((int) Math.pow(2.0d, 1.0d));
            }
        }
        TagUtil.log("** return check meata param val: ", hardwareCheckVal, this.TAG);
        return hardwareCheckVal;
    }

    /**
     * On timeout the test ends with whatever mResult and text have been gathered so far.
     */
    @Override
    public void autoTestTimeOut() {
        Log.d(this.TAG, "** autoTestTimeOut **");
        autoTestFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.debug(this.TAG, "** onCreate **");
        this.mTestPanelTextView.setText(R.string.test_camera_hardware);
        setPassFailBtnVisiblity(false);
        if (getTestMode()) {
            setTestMode(false);
        }
        // The config must be loaded before the first message is posted, because every step reads
        // the list.
        getConfigInfo();
        this.mTakePicHandler = new CitHandler(this, 6);
        // Moves both indices from -1 to 0, so the first step checks the first function of the
        // first camera.
        this.currentCheckCamPostion++;
        this.currentCheckHardwareFunctionPostion++;
        this.mTakePicHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLog.debug(this.TAG, "** onDestroy **");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the result of one hardware check. checkResult comes from the returned intent and
     * defaults to -1, and any nonzero value counts as a failure. The fail values checked per
     * function equal the bit getCheckHardwareVal sends for it: 1 for actuator, 2 for OIS, 4 for
     * aperture and 8 for zoom. A value of 3 fails both actuator and OIS in a merged check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CitLog.info(this.TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode + " ,currentCheckCamPostion: " + this.currentCheckCamPostion + ",currentCheckHardwareFunctionPostion: " + this.currentCheckHardwareFunctionPostion);
        String pass = "PASS \n";
        // Any other result code returns without recording anything or posting the next step.
        if (resultCode != 101) {
            return;
        }
        int checkResult = data.getIntExtra("checkResult", -1);
        ArrayList<Integer> hardwareFunctionPosList = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).functionList;
        String camName = ((CameraHardwareConfig) this.mCameraHardwareCheckConfigList.get(this.currentCheckCamPostion)).cameraName;
        int hardwareFunc = hardwareFunctionPosList.get(this.currentCheckHardwareFunctionPostion).intValue();
        CitLog.info(this.TAG, "*onActivityResult, checkResult :" + checkResult + ", camName: " + camName + ", hardwareFunc: " + hardwareFunc + ",reCheckNum: " + this.reCheckNum);
        // Example: three nonzero results in a row take reCheckNum to 1, 2 and then 3. The first
        // two request a retry; the third sets mResult to -1 and records the function as FAIL.
        if (checkResult != 0) {
            this.reCheckNum++;
            if (this.reCheckNum < 3) {
                this.needReCheck = true;
            } else {
                this.mResult = -1;
                this.needReCheck = false;
                this.reCheckNum = 0;
            }
        } else {
            this.reCheckNum = 0;
            this.needReCheck = false;
        }
        if (!this.needReCheck) {
            if (hardwareFunc == 2) {
                this.resStrBuilder.append(camName).append(" Aperture: ");
                if (checkResult == 4 || checkResult == -1) {
                    pass = FAIL;
                }
            } else if (hardwareFunc == 3) {
                this.resStrBuilder.append(camName).append(" Zoom: ");
                if (checkResult == 8 || checkResult == -1) {
                    pass = FAIL;
                }
            } else if (hardwareFunc == 1) {
                // When OIS is the camera's second function, an actuator line is also written from
                // this same result, failing on 1 or 3, ahead of the OIS line. This matches the
                // merged check that getCheckHardwareVal builds.
                if (hardwareFunctionPosList.size() >= 2 && hardwareFunctionPosList.get(1).intValue() == 1) {
                    this.resStrBuilder.append(camName).append(" Actuator: ");
                    this.resStrBuilder.append((checkResult == 1 || checkResult == 3 || checkResult == -1) ? FAIL : pass);
                }
                this.resStrBuilder.append(camName).append(" OIS: ");
                if (checkResult == 2 || checkResult == 3 || checkResult == -1) {
                    pass = FAIL;
                }
            } else if (hardwareFunc == 0) {
                if (checkResult == 1 || checkResult == -1) {
                    pass = FAIL;
                }
                this.resStrBuilder.append(camName).append(" Actuator: ");
            }
            this.resStrBuilder.append(pass);
            CitLog.info(this.TAG, "resStrBuilder: " + this.resStrBuilder);
            checkFinish(hardwareFunctionPosList);
            return;
        }
        CitLog.info(this.TAG, "* onActivityResult,will check again,currentCheckCamPostion: " + this.currentCheckCamPostion + " ,currentCheckHardwareFunctionPostion: " + this.currentCheckHardwareFunctionPostion);
        // Step back to the focus motor so the merged focus motor and OIS check is repeated.
        if (hardwareFunc == 1 && this.currentCheckHardwareFunctionPostion == 1 && hardwareFunctionPosList.get(0).intValue() == 0) {
            this.currentCheckHardwareFunctionPostion = 0;
        }
        // A retry posts the same step again after one second and leaves both indices as they are,
        // apart from the step back above.
        this.mTakePicHandler.sendEmptyMessageDelayed(1001, 1000L);
    }

    /**
     * Example: with two cameras holding 2 and 1 functions, the positions go from (0,0) to (0,1) to
     * (1,0), and the call made at (1,0) ends the test.
     */
    private void checkFinish(ArrayList<Integer> hardwareFunctionPosList) {
        // The index advances while functions on this camera or later cameras remain. The test
        // finishes after the last function of the last camera.
        if (this.currentCheckCamPostion < this.mCameraHardwareCheckConfigList.size() - 1 || this.currentCheckHardwareFunctionPostion < hardwareFunctionPosList.size() - 1) {
            if (this.currentCheckHardwareFunctionPostion < hardwareFunctionPosList.size() - 1) {
                this.currentCheckHardwareFunctionPostion++;
            } else {
                this.currentCheckCamPostion++;
                this.currentCheckHardwareFunctionPostion = 0;
            }
            this.mTakePicHandler.sendEmptyMessageDelayed(1001, 1000L);
            return;
        }
        CitLog.info(this.TAG, "!!  will autoTestFinish");
        StringBuilder sb = this.resStrBuilder;
        // Drops the trailing newline of the last recorded line. The builder cannot be empty here
        // because a line was just appended.
        sb.deleteCharAt(sb.length() - 1);
        autoTestFinish();
    }

    @Override
    public void autoTestFinish() {
        Log.d(this.TAG, "auto test finish, the result is " + this.mResult);
        Intent intent = new Intent();
        // The result code is mResult, and itemData carries the collected PASS/FAIL lines.
        intent.putExtra("itemName", "TEST_CAMERAHARDWARE");
        intent.putExtra("itemData", this.resStrBuilder.toString());
        setResult(this.mResult, intent);
        finish();
    }
}
