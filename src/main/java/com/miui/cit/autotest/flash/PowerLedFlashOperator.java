/*
 * check writes the switch, torch and trigger nodes in that order and then reads the torch node
 * back; close undoes them in reverse order. mBrightness can be changed before check and defaults
 * to 255.
 */
package com.miui.cit.autotest.flash;

import android.util.Log;

import com.miui.cit.utils.CitUtils;

/**
 * Flash driven through sysfs nodes: an optional switch node, the torch (brightness) node and an
 * optional trigger node. The check passes when the torch node reads back the brightness written.
 */
public class PowerLedFlashOperator implements FlashOperator {
    private static final String TAG = "PowerLedFlashOperator";
    private final String mName;
    private final String mSwitchPath;
    private final String mTorchPath;
    private String mTriggerPath;
    public int mBrightness = 255;

    public PowerLedFlashOperator(String name, String switchPath, String torchPath) {
        mName = name;
        mSwitchPath = switchPath;
        mTorchPath = torchPath;
    }

    public void setTriggerPath(String triggerPath) {
        mTriggerPath = triggerPath;
    }

    @Override
    public boolean check() {
        if (mSwitchPath != null) {
            // The switch and trigger nodes are written only when their paths are non-null.
            CitUtils.handleNode(mSwitchPath, "1");
        }
        CitUtils.handleNode(mTorchPath, String.valueOf(mBrightness));
        if (mTriggerPath != null) {
            CitUtils.handleNode(mTriggerPath, "1");
        }
        // trim drops the trailing newline a node read usually carries. For example, writing 255
        // and reading "255\n" passes.
        String value = CitUtils.readFileNode(mTorchPath).trim();
        Log.d(TAG, mName + ": torch " + mTorchPath + " reads " + value + ", expected " + mBrightness);
        // The comparison is exact text, so a node that stores any other value fails the check.
        return String.valueOf(mBrightness).equals(value);
    }

    @Override
    public void close() {
        CitUtils.handleNode(mTorchPath, "0");
        if (mTriggerPath != null) {
            CitUtils.handleNode(mTriggerPath, "0");
        }
        if (mSwitchPath != null) {
            CitUtils.handleNode(mSwitchPath, "0");
        }
    }
}
