/*
 * Reads the dual-camera calibration state from a system property, trying the newer property name
 * first and the older one only when the newer one is empty, and turns it into a result code.
 * onCreate decides the code and then posts message 1003 to mHandler after 800 ms. autoTestFinish
 * returns the stored code to the caller with an intent tagged TEST_CAMERACALFLAG.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.view.CitBaseActivity;

public class AutoTestDualCameraCalFlag extends CitBaseActivity {

    private static final String TAG = AutoTestDualCameraCalFlag.class.getSimpleName();

    private static final String CALFLAG_PROP = "persist.vendor.camera.mi.dualcal.state";
    private static final String CALFLAG_PROP_OLD = "persist.camera.dualcal.state";

    private TextView mTextView;
    /**
     * Stays -1 unless onCreate maps the property to 1 or 2, and this is the code autoTestFinish
     * hands to setResult.
     */
    private int mResult = -1;

    @Override
    public void autoTestFinish() {
        Intent intent = R.Helper.createIntent("itemName", "TEST_CAMERACALFLAG");
        setResult(mResult, intent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestDualCameraCalFlag.class.getName();
    }

    @Override
    public String getDescription() {
        return "AutoTestDualCameraCalFlag";
    }

    @Override
    public void initResources() {
        super.initResources();
        setContentView(2131427361);

        mTextView = (TextView) findViewById(com.miui.cit.R.id.show_info);
        mTextView.setText(getString(2131690550));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty default marks the property as unset, so the older property is consulted only in
        // that case.
        String calFlag = SystemProperties.get(CALFLAG_PROP, "");
        Log.d(TAG, "Dual camera calibration status: " + calFlag);
        if (calFlag.isEmpty()) {
            calFlag = SystemProperties.get(CALFLAG_PROP_OLD, "");
            if (calFlag.isEmpty()) {
                // Neither the new nor the old property is set
                mResult = 2;
            } else if ("0".equals(calFlag)) {
                mResult = 1;
            } else {
                mResult = -1;
            }
        } else if ("0".equals(calFlag)) {
            mResult = 1;
        } else if ("3".equals(calFlag)) {
            mResult = 2;
        } else {
            mResult = -1;
        }
        // Message 1003 is delayed 800 ms after the code is chosen.
        mHandler.sendEmptyMessageDelayed(1003, 800L);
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
