/*
 * Front-flash variant of the base flash test. onCreate names the item TEST_FRONTFLASH and posts
 * message 1001, so the work thread builds operators from the auto_test_front_flash config and
 * checks them. Timeout, back, pass and fail each post message 1002 first, so the operators are
 * closed on the work thread. After that the base class sets the result and finishes.
 */
package com.miui.cit.autotest.flash;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AutoTestFrontFlashActivity extends AutoTestBaseFlashActivity {

    private static final String TAG = AutoTestFrontFlashActivity.class.getSimpleName();

    public void excuteWork() {
        super.excuteWork();
        Log.d(TAG, "excuteWork: ******");
        // Runs on the work thread, so reading the config and checking the flashes stay off the
        // main thread.
        generateOperators("auto_test_front_flash");
        checkFlashes();
    }

    @Override
    public void autoTestTimeOut() {
        Log.d(TAG, "autoTestTimeOut: *****");
        mWorkHandler.sendEmptyMessage(1002);
        super.autoTestTimeOut();
    }

    @Override
    public String getClassName() {
        return AutoTestFrontFlashActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return getString(2131689579);
    }

    @Override
    public String getSummary(Context paramContext) {
        return paramContext.getString(2131689578);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ******");
        mWorkHandler.sendEmptyMessage(1002);
        super.onBackPressed();
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Log.d(TAG, "onCreate: *******");
        setmItemName("TEST_FRONTFLASH");
        // Posted only after super.onCreate, which is where mWorkHandler gets created.
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onFailClickListener() {
        Log.d(TAG, "onFailClickListener: *****");
        mWorkHandler.sendEmptyMessage(1002);
        super.onFailClickListener();
    }

    @Override
    public void onPassClickListener() {
        Log.d(TAG, "onPassClickListener: *****");
        mWorkHandler.sendEmptyMessage(1002);
        super.onPassClickListener();
    }

    public void onResume() {
        super.onResume();
    }

}
