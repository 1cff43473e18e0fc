/*
 * Reports whether the build declares SD-card support by reading the ro.build.characteristics
 * system property. It shows the matching text on creation and stores a result code. Pass is
 * disabled, and in auto mode Fail is disabled too, leaving the timed task from postDelayedAutoTask
 * to drive the auto run.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitTFCardCheckActivity extends CitBaseActivity implements Automatic {
    /**
     * 1 when supported, 2 when the property marks no SD card, and -1 if the property read returns
     * null.
     */
    private int result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPassButtonEnable(false);
        mTestPanelTextView.setText(getTFCardInfo());
        if (mIsAutoTest) {
            setFailButtonEnable(false);
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // Runs the base class's mPassTask after 2000 ms. autoTestFinish hands the code from
        // getTFCardInfo to setResult, so that code need not be 1.
        mAutoHandler.postDelayed(mPassTask, 2 * 1000);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(result, mIntent);
        finish();
    }

    @Override
    public String getClassName() {
        return CitTFCardCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_tfcard_support_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_tfcard_support_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_tfcard_support_summary);
    }

    private int getTFCardInfo() {
        String product = SystemProperties.get("ro.build.characteristics", "");
        if (product == null) {
            result = -1;
            return R.string.cit_tfcard_no_support;
        } else {
            // Substring match: a value such as default,nosdcard gives result 2 and the no-support
            // text. Any value without that substring gives 1.
            if (product.contains("nosdcard")) {
                result = 2;
                return R.string.cit_tfcard_no_support;
            }
            result = 1;
            return R.string.cit_tfcard_support;
        }
    }
}
