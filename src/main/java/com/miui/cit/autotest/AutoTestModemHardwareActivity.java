/*
 * Runs a modem hardware test that relies on an external package. onCreate registers a receiver for
 * the RFFE test result broadcast, posts a check against that package's receiver component after
 * 500 ms and queues message 1004 on the inherited handler after 30 s. autoTestFinish reads the
 * public message field and maps it to code 1 for PASS or -1 for FAIL, sending any failure detail
 * as itemData. autoTestTimeOut reports 3, and onDestroy unregisters the receiver.
 */
package com.miui.cit.autotest;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import l0.Logger;

import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestModemHardwareActivity extends CitBaseActivity {
    private static final String ACTION_BROCAST = "com.xiaomi.mtb.MtbBroadcastReceiver";
    private static final String ACTION_PACKAGE = "com.xiaomi.mtb";
    private static final String ACTION_TEST = "com.xiaomi.mtb.RFFE_TEST";
    private static final String ACTION_TEST_RES = "com.xiaomi.mtb.RFFE_TEST_RES";
    public static final String TAG = AutoTestModemHardwareActivity.class.getSimpleName();
    public String message;
    public TextView mTestPanelTv;
    /**
     * Starts at 2; autoTestFinish leaves it unchanged when message contains neither PASS nor FAIL.
     */
    private int result = 2;
    private BroadcastReceiver mtbReceiver = new MtbResultReceiver(this);

    public static String getTitle(Context context) {
        return context.getString(R.string.item_modem_hardware);
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        // PASS is checked first, so text containing both words gives 1; message must be non-null
        // by the time this runs.
        if (this.message.contains("PASS")) {
            this.result = 1;
        } else if (this.message.contains("FAIL")) {
            // Example: "FAIL;\nsome detail" splits into two parts and sends "some detail" as
            // itemData; FAIL text without ";\n" sends no itemData but still gives -1.
            String[] parts = this.message.split(";\n");
            if (parts.length > 1) {
                String str = parts[1];
                Log.d(TAG, "autoTestFinish: " + str);
                intent.putExtra("itemData", str);
            }
            this.result = -1;
        }
        setResult(this.result, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        String str = TAG;
        Logger.info(str, "** autoTestTimeOut **");
        Intent intent = new Intent();
        this.result = 3;
        Log.d(str, "autoTestTimeOut: result: " + this.result);
        setResult(this.result, intent);
        finish();
    }

    @Override
    public String getClassName() {
        // Returns the simple class name, not the fully qualified one.
        return AutoTestModemHardwareActivity.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return AutoTestModemHardwareActivity.class.getSimpleName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.item_modem_hardware);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate: *******");
        setPassButtonEnable(false);
        ComponentName componentName1 = new ComponentName(ACTION_PACKAGE, "com.xiaomi.mtb.MtbBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TEST_RES);
        // Registered here and removed in onDestroy, so result broadcasts are only received while
        // the activity exists.
        registerReceiver(this.mtbReceiver, intentFilter, 2);
        // The runnable receives the component for the receiver class in ACTION_PACKAGE and runs on
        // the inherited mHandler half a second after registration.
        mHandler.postDelayed(new ReceiverCheckRunnable(this, componentName1), 500L);
        this.mTestPanelTv = (TextView) findViewById(R.id.mtb_test);
        // Message 1004 is queued 30 s out on the same handler.
        mHandler.sendEmptyMessageDelayed(1004, 30000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so any exception is
        // caught and only printed, letting onDestroy complete.
        try {
            unregisterReceiver(this.mtbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
