/*
 * Sets the test result from a dual-camera calibration state system property, without any user
 * step. onCreate reads the current property, falls back to an older property name when the current
 * one is empty, and finishes at once.
 */
package com.miui.cit.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitDualCameraCalFlagCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitDualCameraCalFlagCheckActivity.class.getSimpleName();
    private static final String CALFLAG_PROP = "persist.vendor.camera.mi.dualcal.state";
    private static final String CALFLAG_PROP_OLD = "persist.camera.dualcal.state";
    private TextView mTextView;
    /**
     * Result code for setResult. On the current property, "0" gives 1, "3" gives 2, and any other
     * non-empty value gives -1.
     */
    private int mResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String CalState = "";
        super.onCreate(savedInstanceState);
        CalState = SystemProperties.get(CALFLAG_PROP, "");
        Log.d(TAG, "Dual camera calibration status: " + CalState);
        // The fallback uses a different mapping: "0" gives 1, an empty value gives 2, and any
        // other value gives -1. Example: the current property empty and the old one "3" yields -1,
        // while the current property "3" yields 2.
        if (CalState.isEmpty()) {
            CalState = SystemProperties.get(CALFLAG_PROP_OLD, "");
            if (CalState.isEmpty()) {
                mResult = 2;
            } else if ("0".equals(CalState)) {
                mResult = 1;
            } else {
                mResult = -1;
            }
        } else if ("0".equals(CalState)) {
            mResult = 1;
        } else if ("3".equals(CalState)) {
            mResult = 2;
        } else {
            mResult = -1;
        }
        // Because finish is called inside onCreate, the result is set before the activity reaches
        // onResume.
        autoTestFinish();
    }

    @Override
    protected void initResources() {
        super.initResources();
        setContentView(R.layout.autotest);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.testing));
    }

    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mPassTask, 1000);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(mResult, mIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitDualCameraCalFlagCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitDualCameraCalFlagCheckActivity.class.getSimpleName();
    }
}
