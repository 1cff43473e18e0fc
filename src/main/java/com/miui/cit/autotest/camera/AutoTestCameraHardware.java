/*
 * Runs an automated camera hardware test that walks through each camera listed in the
 * auto_test_camera_hardware config and, for each camera, each configured hardware function id (0
 * actuator, 1 OIS, 2 aperture, 3 zoom). Each step is posted as MSG_TAKE_PIC to a main-looper
 * handler. startCheck resolves the camera's open id and launches CameraHardwareCheckActivity with
 * a bit mask of the functions to test. onActivityResult records PASS or FAIL lines, retries failed
 * checks, and then lets checkFinish advance the two position indexes. The indexes, retry counter,
 * mResult and the result text are state shared by these methods, and autoTestFinish hands mResult
 * and the text back to the caller.
 */
package com.miui.cit.autotest.camera;

import R.LogUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.miui.cit.camera.CameraHelper;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;

import java.util.ArrayList;
import java.util.List;

import l0.CitLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTestCameraHardware extends CitBaseActivity {
    private String TAG = AutoTestCameraHardware.class.getName();
    /**
     * Appended after a function label when a check ends failed; the camera-not-found path in
     * startCheck writes its own variant with two spaces.
     */
    private static final String FAIL = "FAIL \n";
    /**
     * Result code passed to setResult. It starts at 1, becomes 2 when the config lists no cameras,
     * and becomes -1 once any function finally fails or a camera cannot be opened; nothing sets it
     * back, so one failure decides the outcome.
     */
    private int mResult = 1;
    private Handler mTakePicHandler;
    /**
     * Index into mCameraHardwareCheckConfigList of the camera under test; it starts at -1 and
     * onCreate moves it to 0 before the first step.
     */
    private  int currentCheckCamPostion = -1;
    /**
     * Index into the current camera's functionList; getCheckHardwareVal may push it one further
     * when actuator and OIS are tested in a single run.
     */
    private  int currentCheckHardwareFunctionPostion = -1;
    private final int MSG_TAKE_PIC = 1001;
    /**
     * One entry per configured camera, in config order, filled once by getConfigInfo.
     */
    private List mCameraHardwareCheckConfigList = new ArrayList<CameraHardwareCheckConfig>();
    /**
     * Failed attempts of the current check, so a check runs at most three times before its failure
     * is recorded. For example, results 2, 2, 2 give reCheckNum 1 and 2 (both retried), then 3,
     * which records FAIL and resets the counter to 0.
     */
    private int reCheckNum = 0;
    private final int MAX_RECHECK_NUM = 3;
    private boolean needReCheck = false;
    /**
     * Collects one "name Function: PASS/FAIL" line per function, each ending in a newline, and is
     * returned as itemData.
     */
    StringBuilder resStrBuilder = new StringBuilder();

    /**
     * Called after a function's result is written. It moves to the next function of the same
     * camera, or to function 0 of the next camera, and posts the next step one second later; only
     * after the last camera's last function does it strip the trailing newline and finish. Two
     * cameras with two functions each run (0,0), (0,1), (1,0), (1,1), then finish.
     */
    private void checkFinish(List functionList) {
        if(currentCheckCamPostion < mCameraHardwareCheckConfigList.size() - 1
                || currentCheckHardwareFunctionPostion < functionList.size() - 1) {
            if(currentCheckHardwareFunctionPostion < functionList.size() - 1){//先做完同一camera的功能检测
                currentCheckHardwareFunctionPostion++;
            }else{//同一个Camera都检测完成了，继续检测下一个camera
                currentCheckCamPostion++;
                currentCheckHardwareFunctionPostion = 0;
            }
            mTakePicHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC, 1 * 1000);
        }
        else{
            CitLog.info(TAG, "!!  will autoTestFinish");
            resStrBuilder.deleteCharAt(resStrBuilder.length()-1); //去除最后一个换行字符
            autoTestFinish();
        }
    }


    /**
     * Turns the current function id into the bit mask sent as hardWareCheckVal by raising 2 to the
     * id, so actuator 0 gives 1, OIS 1 gives 2, aperture 2 gives 4 and zoom 3 gives 8.
     */
    private int   getCheckHardwareVal(int currentCheckCamPostion)
    {
        int checkHardwareVal = 0;
        List functionList = ((CameraHardwareCheckConfig) mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).functionList;

        CitLog.verbose(TAG, "** currentCheckCamPostion: " + currentCheckCamPostion + ",currentCheckHardwareFunctionPostion:"+currentCheckHardwareFunctionPostion
                +",FunctionList'size: "+ functionList.size());

        // When the list starts with actuator followed by OIS, both are requested at once as 1 + 2
        // = 3. The function index then moves to the OIS entry, so one result covers both and
        // onActivityResult writes both lines.
        if(currentCheckHardwareFunctionPostion == 0  //焦马跟OIS马达一起检测
                && (int)functionList.get(currentCheckHardwareFunctionPostion) == 0 ){
            if( functionList.size() >= 2 && (int)functionList.get(currentCheckHardwareFunctionPostion + 1) == 1){
                CitLog.verbose(TAG , "** need check focus motor and OIS together **");
                checkHardwareVal = (int)Math.pow(2, 0) + (int)Math.pow(2, 1);
                currentCheckHardwareFunctionPostion += 1; //已经检测过OIS了
            }else {
                checkHardwareVal = (int) Math.pow(2, (double) (int) functionList.get(currentCheckHardwareFunctionPostion));
            }

        }else {
            checkHardwareVal = (int) Math.pow(2, (double) (int) functionList.get(currentCheckHardwareFunctionPostion));
        }
        LogUtil.logWithValue("** return check meata param val: ", checkHardwareVal , TAG );
        return checkHardwareVal;
    }

    /**
     * Builds mCameraHardwareCheckConfigList from the cameras_hardware_check_config array. Without
     * a config item it returns with the list empty, so the first startCheck finishes at once with
     * mResult still 1; an empty array sets mResult to 2 and also ends at once.
     */
    private void getConfigInfo()
    {
        int currCamIdForParameter = AutoTestConfigManager.getInstance().getCurTestPos();
        ConfigTable configItem = AutoTestConfigManager.getInstance().getItemConfig("auto_test_camera_hardware");
        if (configItem == null){
            CitLog.verbose(TAG,"** get configTable is null,pls check json file if there is auto_test_camera_hardware");
            return;
        }
        List<JSONObject> camConfigList = configItem.getList("cameras_hardware_check_config", new ArrayList<JSONObject>(), JSONObject.class);
        int camConfigListSize = camConfigList.size();
        LogUtil.logWithValue("** camConfigList.size: " , camConfigListSize , TAG);
        if(camConfigListSize <= 0){
            mResult = 2;
        }
            for (int i = 0; i < camConfigList.size(); i++) {
                CameraHardwareCheckConfig cameraHardwareCheckConfig = new CameraHardwareCheckConfig();
                JSONObject obj = camConfigList.get(i);
                int id = (int) obj.opt("camera_id");
                String name = obj.optString("camera_name");
                CitLog.verbose(TAG, "** id: " + id + " ,name: " + name);
                cameraHardwareCheckConfig.cameraId = id;
                cameraHardwareCheckConfig.cameraName = name;
                // Ids are copied into functionList only after the whole function_parameter array
                // is read, so a bad array is logged and leaves that camera with no functions,
                // while the camera is still added.
                try {
                    JSONArray functionParameterJSONArray = obj.getJSONArray("function_parameter");
                    int[] functionIDParam = new int[functionParameterJSONArray.length()];
                    for (int j = 0; j < functionParameterJSONArray.length(); j++) {
                        functionIDParam[j] = (int) functionParameterJSONArray.get(j);
                        CitLog.verbose(TAG, "    funcitonIDParam: " + functionIDParam[j]);
                    }
                    for (int j = 0; j < functionIDParam.length; j++) {
                        cameraHardwareCheckConfig.functionList.add(functionIDParam[j]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCameraHardwareCheckConfigList.add(cameraHardwareCheckConfig);
            }
    }

    /**
     * Runs one step for the camera at currentCheckCamPostion, and a position past the end finishes
     * the test. The configured camera_id is mapped to an open id by CameraHelper before any
     * activity is launched.
     */
    public final void startCheck()
    {
        String openId = "";
        if(currentCheckCamPostion >= mCameraHardwareCheckConfigList.size()){
            autoTestFinish();
            return;
        }
        String cameraInformation = String.valueOf(((CameraHardwareCheckConfig) mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).cameraId);
        openId = CameraHelper.getCameraOpenId(this, cameraInformation);
        // An unresolvable camera fails all its functions at once. mResult becomes -1, a FAIL line
        // is written for each function, and the step moves on to the next camera without launching
        // anything; for the last camera, the next startCheck reaches the end check and finishes.
        if(TextUtils.isEmpty(openId)){
            CitLog.verbose(TAG , "camera role id: " + cameraInformation + " ,getCameraOpenId is Empty,failed!");
            mResult = -1;
            List functionList = ((CameraHardwareCheckConfig)mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).functionList;
            String camName = ((CameraHardwareCheckConfig)mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).cameraName;
            for (int i : (ArrayList<Integer>)functionList)
            {
                if(i == 2)
                {
                    resStrBuilder.append(camName).append(" Aperture: ");
                }
                else if(i == 1) {
                    resStrBuilder.append(camName).append(" OIS: ");
                }
                else if(i == 0) {
                    resStrBuilder.append(camName).append(" Actuator: ");
                }else if(i == 3){
                    resStrBuilder.append(camName).append(" Zoom: ");
                }

                resStrBuilder.append("FAIL  \n");
            }
            currentCheckCamPostion++;
            currentCheckHardwareFunctionPostion = 0;
            mTakePicHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC, 1 * 1000);
        }else {
            // The check activity is started with request code 101 and answers in onActivityResult,
            // which acts only when the result code is also 101. The catch button and extended
            // scene mode are turned off for the automated run.
            int checkHardwareVal = getCheckHardwareVal(currentCheckCamPostion);
            Intent intent = new Intent(this, CameraHardwareCheckActivity.class);
            intent.putExtra("cameraId", openId);
            intent.putExtra("showCatchBtn", false);
            intent.putExtra("NeedSetExtendedSceneMode", false);
            intent.putExtra("cameraTestTitle", ((CameraHardwareCheckConfig)mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).cameraName);
            intent.putExtra("hardWareCheckVal", checkHardwareVal);
            startActivityForResult(intent,101);
        }

    }

    @Override
    public void autoTestFinish(){
        Log.d(TAG,"auto test finish, the result is " + mResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_CAMERAHARDWARE");
        intent.putExtra("itemData", resStrBuilder.toString());
        setResult(mResult, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut(){
        Log.d(TAG,"** autoTestTimeOut **");
        autoTestFinish();
    }


    @Override
    public String getDescription() {
        return "AutoTestCameraHardware";
    }

    /**
     * Handles the outcome of one CameraHardwareCheckActivity run; any other result code is ignored
     * and no next step is posted here. checkResult is read as failure bits matching the request
     * mask: 1 actuator, 2 OIS, 3 both, 4 aperture and 8 zoom. A value of 0 means success, and a
     * missing extra gives -1, which counts as failure for every function.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        CitLog.info(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode
                +" ,currentCheckCamPostion: " + currentCheckCamPostion + ",currentCheckHardwareFunctionPostion: "
                + currentCheckHardwareFunctionPostion);
        if(resultCode == 101){
            int checkResult = data.getIntExtra("checkResult", -1);
            List functionList = ((CameraHardwareCheckConfig)mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).functionList;
            String camName = ((CameraHardwareCheckConfig)mCameraHardwareCheckConfigList.get(currentCheckCamPostion)).cameraName;
            int hardwareFunction = (int)functionList.get(currentCheckHardwareFunctionPostion);
            CitLog.info(TAG, "*onActivityResult, checkResult :" + checkResult + ", camName: " + camName
                    + ", hardwareFunc: " + hardwareFunction  + ",reCheckNum: " + reCheckNum);
            // Any nonzero code counts as a failed attempt, even one whose bits belong to another
            // function.
            if(checkResult != 0){
                reCheckNum++;
                if(reCheckNum < MAX_RECHECK_NUM){
                    needReCheck = true;
                }else {
                    mResult = -1;
                    needReCheck = false;
                    reCheckNum = 0;
                }
            }else
            {
                reCheckNum = 0;
                needReCheck = false;
            }

            if(!needReCheck) { //不需要再测试

                if (hardwareFunction == 2) {
                    resStrBuilder.append(camName).append(" Aperture: ");
                    if (checkResult == 4 || checkResult == -1) {
                        resStrBuilder.append(FAIL);
                    } else {
                        resStrBuilder.append("PASS \n");
                    }
                } else if(hardwareFunction == 3){
                    resStrBuilder.append(camName).append(" Zoom: ");
                    if (checkResult == 8 || checkResult == -1) {
                        resStrBuilder.append(FAIL);
                    } else {
                        resStrBuilder.append("PASS \n");
                    }
                } else if (hardwareFunction == 1) { //OIS
                    // This branch handles the combined run because getCheckHardwareVal left the
                    // index on the OIS entry; a result of 1, for example, writes Actuator FAIL and
                    // then OIS PASS.
                    if(functionList.size() >= 2 && (int)functionList.get(1) == 1) {
                        //Actuator与OIS一起检测时，这里补上Actuator的结果
                        resStrBuilder.append(camName).append(" Actuator: ");
                        if (checkResult == 1 || checkResult == 3 || checkResult == -1) {
                            resStrBuilder.append(FAIL);
                        } else {
                            resStrBuilder.append("PASS \n");
                        }
                    }
                    resStrBuilder.append(camName).append(" OIS: ");
                    if (checkResult == 2 || checkResult == 3 || checkResult == -1) {
                        resStrBuilder.append(FAIL);
                    } else {
                        resStrBuilder.append("PASS \n");
                    }
                } else if (hardwareFunction == 0) { //actuator
                    resStrBuilder.append(camName).append(" Actuator: ");
                    if (checkResult == 1 || checkResult == -1) {
                        resStrBuilder.append(FAIL);
                    } else {
                        resStrBuilder.append("PASS \n");
                    }
                } else {
                    // Ids other than 0 to 3 get a bare PASS line with no camera name.
                    resStrBuilder.append("PASS \n");
                }

                CitLog.info(TAG, "resStrBuilder: " + resStrBuilder);
                checkFinish(functionList);
            }
            else {
                CitLog.info(TAG, "* onActivityResult,will check again,currentCheckCamPostion: " + currentCheckCamPostion
                        + " ,currentCheckHardwareFunctionPostion: " + currentCheckHardwareFunctionPostion);
                // Retries the same camera and function. A combined actuator+OIS check goes back to
                // position 0 so both are requested again.
                if (currentCheckHardwareFunctionPostion == 1 && functionList.size() >= 2
                        && (int)functionList.get(0) == 0 && (int)functionList.get(1) == 1) {
                    currentCheckHardwareFunctionPostion = 0;
                }
                // The retry reposts MSG_TAKE_PIC with the indexes otherwise unchanged, so
                // startCheck relaunches the same check.
                mTakePicHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC, 1 * 1000);
            }
        }
    }

    
    /**
     * The config is loaded before the handler exists and before any step runs. The handler uses
     * the main looper, so every step runs on the UI thread. Both positions move from -1 to 0 just
     * before the first message, which runs immediately instead of after the one-second delay used
     * between later steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.verbose(TAG,"** onCreate **");
        mTestPanelTextView.setText(2131689756);
        setPassFailBtnVisiblity(false);
        if(getTestMode()){setTestMode(false);}
        getConfigInfo();
        mTakePicHandler  = new Handler(android.os.Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_TAKE_PIC) {
                startCheck();
            }
            return true;
        });
        currentCheckCamPostion++;
        currentCheckHardwareFunctionPostion++;
        mTakePicHandler.sendEmptyMessage(MSG_TAKE_PIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLog.verbose(TAG,"** onDestroy **");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are swallowed, so the back key does not close the activity partway through
        // the sequence.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
