/*
 * Base activity for an automatic flash test that does its work on a background thread. onCreate
 * starts a HandlerThread whose Handler calls excuteWork on message 1001 and close on message 1002.
 * generateOperators builds one FlashOperator per entry of a config list. checkFlashes runs each
 * operator's check and either ends the activity with a result or enables the pass button on the UI
 * thread. Pass, fail and timeout all end in setResult followed by finish, with the item name in
 * the itemName extra.
 */
package com.miui.cit.autotest.flash;

import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;

import java.util.ArrayList;
import java.util.List;

import l0.CitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTestBaseFlashActivity extends CitBaseActivity {
    private static final String TAG = AutoTestBaseFlashActivity.class.getSimpleName();

    /**
     * Raw list of FlashOperator instances, cast back on each read; generateOperators only appends
     * to it, while checkFlashes and close iterate it.
     */
    private ArrayList flashOperatorList = new ArrayList();
    protected CameraManager mCameraManager;
    protected String mItemName;
    /**
     * Result code handed to setResult by autoTestFinish; this class sets 1 on pass, -1 on fail and
     * 2 when no flashes are configured.
     */
    protected int mItemResult;
    protected Handler mWorkHandler;
    protected HandlerThread mWorkThread;
    /**
     * Mirrors mItemResult at each point this class sets a result; it starts at -1.
     */
    protected int mResult = -1;

    /**
     * Unlike autoTestTimeOut, the itemName extra is put even when mItemName is null.
     */
    public void autoTestFinish() {
        Log.d(TAG, "autoTestFinish: *****");
        Intent intent = new Intent();
        intent.putExtra("itemName", mItemName);
        setResult(this.mItemResult, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        CitHelper.logWarn(TAG, "** autoTestTimeOut **");
        Intent localIntent = new Intent();
        if (this.mItemName != null) {
            localIntent.putExtra("itemName", mItemName);
        }
        setResult(3, localIntent);
        finish();
    }


    @Override
    public String getDescription() {
        return null;
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // "camera" is the value of Context.CAMERA_SERVICE, so this yields the camera2
        // CameraManager.
        mCameraManager = (CameraManager) getSystemService("camera");
        // The pass button stays disabled until checkFlashes reaches its end.
        setPassButtonEnable(false);
        mWorkThread = new HandlerThread("work");
        mWorkThread.start();
        // The callback returns true for every message, so no message falls through to other
        // handling, and any what other than 1001 or 1002 is ignored.
        mWorkHandler = new Handler(mWorkThread.getLooper(), msg -> {
            if (msg.what == 1001) {
                excuteWork();
            } else if (msg.what == 1002) {
                close();
            }
            return true;
        });
    }


    /**
     * Hook run on the work thread when message 1001 arrives; it does nothing here, so the actual
     * test steps come from an override.
     */
    public void excuteWork() {

    }

    /**
     * Runs on the work thread from excuteWork. An empty operator list yields result 2, and a check
     * returning false yields result -1; both call autoTestFinish.
     */
    public void checkFlashes() {
        Log.d(TAG, "checkFlashes: *****");
        if (flashOperatorList.size() <= 0) {
            Log.d(TAG, "checkFlashes: size() <= 0");
            mResult = 2;
            setmItemResult(2);
            autoTestFinish();
        }
        for (Object obj : flashOperatorList) {
            FlashOperator ledOperator = (FlashOperator) obj;
            if (!ledOperator.check()) {
                mResult = -1;
                setmItemResult(-1);
                autoTestFinish();
            }
        }
        // This method runs on the work thread, so the view change is posted to the main thread.
        runOnUiThread(() -> setPassButtonEnable(true));
    }

    /**
     * Reached through message 1002 on the work thread; it releases every operator in the list.
     */
    public void close() {
        Log.d(TAG, "close: ******");
        for (Object obj : flashOperatorList) {
            ((FlashOperator) obj).close();
        }
    }

    /**
     * A null config table only logs an error and leaves the list unchanged. Otherwise each JSON
     * entry becomes one operator, and an entry that throws while being parsed is logged and
     * skipped. Example: {"name":"a","torch_node_path":"/x"} has no command arrays, so it becomes a
     * PowerLedFlashOperator with a null switch path.
     */
    public void generateOperators(String modelname) {
        Log.d(TAG, "generateOperators: ****");
        ConfigTable localKeysMenuConfig = AutoTestConfigManager.getInstance().getItemConfig(modelname);
        if (localKeysMenuConfig == null) {
            CitHelper.logError(TAG, "!! generateOperators configTable = null !!");
            return;
        }
        List<JSONObject> configArray = localKeysMenuConfig.getList("support_checked_flashes", new ArrayList(), JSONObject.class);
        for (JSONObject config : configArray) {
            Log.d("c", "generatePowerLedOperator: *****");
            FlashOperator flashOperator = null;
            try {
                String name = config.getString("name");
                // Entries without command lists drive the flash through sysfs nodes
                if (!config.has("open_cmds") && !config.has("close_cmds")) {
                    // Stays null when the entry has no switch_node_path, and is passed on as null.
                    String switchPath = null;
                    if (config.has("switch_node_path")) {
                        Log.d("c", "generatePowerLedOperator: has switch");
                        switchPath = config.getString("switch_node_path");
                    }
                    // getString throws JSONException when torch_node_path is absent, so such an
                    // entry ends up skipped.
                    String torchPath = config.getString("torch_node_path");
                    PowerLedFlashOperator powerLedOperator = new PowerLedFlashOperator(name, switchPath, torchPath);
                    if (config.has("brightness")) {
                        Log.d("c", "generatePowerLedOperator: has brightness");
                        int brightness = config.getInt("brightness");
                        Log.d("a", "setmBrightness: " + brightness);
                        // Set only when the entry has a brightness key; otherwise the operator
                        // keeps its own default.
                        powerLedOperator.mBrightness = brightness;
                    }
                    if (config.has("trigger_node_path")) {
                        Log.d("c", "generatePowerLedOperator: has triggerPath");
                        powerLedOperator.setTriggerPath(config.getString("trigger_node_path"));
                    }
                    flashOperator = powerLedOperator;
                } else {
                    CitHelper.logInfo("c", "use NewGeneralAutoTestFlashOperator: *****");
                    // This branch is taken when either key is present, and getJSONArray throws if
                    // the other one is missing, so both arrays are needed for the entry to be
                    // kept.
                    JSONArray openCmds = config.getJSONArray("open_cmds");
                    JSONArray closeCmds = config.getJSONArray("close_cmds");
                    flashOperator = new NewGeneralAutoTestFlashOperator(openCmds, closeCmds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flashOperator == null) {
                CitHelper.logError(TAG, "!! AutotestPowerLedOperatorFatctory.generatePowerLedOperator null !!");
            } else {
                flashOperatorList.add(flashOperator);
            }
        }
        CitHelper.logInfo(TAG, "ledOperatorList.size(): " + flashOperatorList.size());
    }

    public void onDestroy() {
        super.onDestroy();
        if (mWorkHandler != null) {
            // Drops queued 1001 and 1002 messages before the thread is asked to quit.
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mWorkThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            mWorkThread.quitSafely();
        }
    }

    @Override
    public void onFailClickListener() {
        Log.d(TAG, "onFailClickListener: ****");
        mResult = -1;
        setmItemResult(-1);
        autoTestFinish();
    }

    @Override
    public void onPassClickListener() {
        Log.d(TAG, "onPassClickListener: ****");
        mResult = 1;
        setmItemResult(1);
        autoTestFinish();
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: *****");
        // The pass and fail buttons are made visible again on every resume.
        setPassFailBtnVisiblity(true);
        setPassButtonVisibility(true);
    }

    public void setmItemName(String itemName) {
        mItemName = itemName;
    }

    public void setmItemResult(int itemResult) {
        mItemResult = itemResult;
    }


}
