/*
 * Drives a single-colour LED through a brightness node. The maximum brightness is read once, at
 * construction, and kept as a string. open writes that maximum and close writes "0". checkLeds
 * reports a pass (empty string) only when the node reads back exactly the maximum.
 */
package com.miui.cit.autotest.led;

import com.miui.cit.utils.CitUtils;

public class AutoTestCommonPowerLedOperater implements IAutoTestLedOperater{

    private String mType;
    private String mBrightnessPath;
    private String mMaxBrightnessVal;
    private String mMaxBrightnessValPath;

    public AutoTestCommonPowerLedOperater(String type,String brightnessPathConfig,String maxBrightnessValPathConfig) {
        mType = type;
        mBrightnessPath = brightnessPathConfig;
        mMaxBrightnessValPath = maxBrightnessValPathConfig;
        // Read only here, so open and checkLeds use this cached value even if the max node changes
        // later.
        mMaxBrightnessVal = CitUtils.readFileNode(maxBrightnessValPathConfig);
    }

    @Override
    public void open() {
        CitUtils.handleNode(mBrightnessPath, mMaxBrightnessVal); 
    }

    @Override
    public void close() {
        CitUtils.handleNode(mBrightnessPath, "0");
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String checkLeds() {
        try {
            // Both values must parse as integers. Otherwise the catch below reports failure.
            int cur = Integer.valueOf(CitUtils.readFileNode(mBrightnessPath));
            int max = Integer.valueOf(mMaxBrightnessVal);
            return cur != max ? getType() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getType();
    }
}
