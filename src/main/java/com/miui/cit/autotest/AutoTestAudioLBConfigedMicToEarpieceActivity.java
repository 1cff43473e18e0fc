/*
 * Runs an audio loopback auto-test from a configured microphone to the earpiece on top of
 * CitAudioLoopbackActivity. onCreate reads the test item name from the intent, and the menu item
 * and config table from AutoTestConfigManager. The "mic_type_params" string from that config
 * reaches SoundRecorder in initSoundRecorder. setForceUse applies a force-use setting before the
 * recorder is built and again on every resume, and onPause resets it to 0. The activity returns
 * result 1 for pass, -1 for fail and 3 for timeout, each with the item name attached.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioSystem;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.audio.CitAudioLoopbackActivity;
import com.miui.cit.audio.SoundRecorder;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;

public class AutoTestAudioLBConfigedMicToEarpieceActivity extends CitAudioLoopbackActivity {
    private static final String TAG = AutoTestAudioLBConfigedMicToEarpieceActivity.class.getSimpleName();
    private MenuItem mMenuItem;
    private boolean mAutoTestResult = false;
    /**
     * Stays null when the config table or the menu item is missing, because the else branch that
     * sets it is then skipped.
     */
    private String mMicParam;
    private String mTestItemName;

    /**
     * Chooses the force-use value by SDK level: 17 on API 35 and later, 16 on earlier versions.
     * The first argument is always 8.
     */
    private void setForceUse() {
        int sdkVal = Build.VERSION.SDK_INT;
        Log.d(TAG, " AutoTestAudioLBConfigedMicToEarpieceActivity: sdkVal " + sdkVal);
        if (sdkVal >= 35) {
            AudioSystem.setForceUse(8, 17);
        } else {
            AudioSystem.setForceUse(8, 16);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // getExtras() must not be null, or this line throws. Both fields are set before
        // super.onCreate, so getDescription and getSummary already see the menu item if they are
        // called during it.
        mTestItemName = getIntent().getExtras().getString("auto_test_item_name", "");
        mMenuItem = AutoTestConfigManager.getInstance().getCurMenuItem();
        super.onCreate(paramBundle);
        ConfigTable itemConfig = AutoTestConfigManager.getInstance().getCurConfigTable();
        // If either lookup fails, the item is reported as not available. mMicParam then stays null
        // for any later initSoundRecorder call.
        if (itemConfig == null || mMenuItem == null) {
            l0.c_2.logError(TAG, "** get configTable is null,pls check json file **");
            this.autoTestNotAvailable(mTestItemName);
        } else {
            mMicParam = itemConfig.getString("mic_type_params", "");
            Log.d(TAG, "** get mMicParam: " + mMicParam + ",mTestItemTitle: " + mTestItemName);
        }
    }

    @Override
    public void onPassClickListener() {
        mAutoTestResult = true;
        autoTestFinish();
    }

    @Override
    public void onFailClickListener() {
        mAutoTestResult = false;
        autoTestFinish();
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logDebug(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        // A timeout always returns 3, whatever mAutoTestResult holds.
        setResult(3, intent);
        finish();
    }

    @Override
    public void autoTestFinish() {
        l0.c_2.logDebug(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        // Returns 1 after a pass click and -1 after a fail click, or when no button was pressed
        // first.
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getDescription() {
        l0.c_2.logDebug(TAG, "** getDescription");
        if (mMenuItem != null && !TextUtils.isEmpty(mMenuItem.getItemTitle())) {
            return mMenuItem.getItemTitle();
        } else {
            return " default title ";
        }
    }

    @Override
    public String getSummary(Context paramContext) {
        l0.c_2.logDebug(TAG, "** getSummary");
        if (mMenuItem != null && !TextUtils.isEmpty(mMenuItem.getItesummary())) {
            return mMenuItem.getItesummary();
        } else {
            return " default summary ";
        }
    }

    @Override
    public boolean initSoundRecorder() {
        Log.d(TAG, "init sound recorder : " + mMicParam);
        // Applies the force-use setting before building SoundRecorder, so it is already in effect
        // when the recorder is created with mMicParam.
        setForceUse();
        mSoundRecorder = new SoundRecorder(mMicParam, mAudioManager);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because onPause resets it, so returning to the activity
        // restores the earpiece routing value.
        setForceUse();
        setPassFailBtnVisiblity(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets force-use usage 8 back to 0 whenever the activity leaves the foreground.
        AudioSystem.setForceUse(8, 0);
    }

    @Override
    public String getClassName() {
        return AutoTestAudioLBConfigedMicToEarpieceActivity.class.getName();
    }
}
