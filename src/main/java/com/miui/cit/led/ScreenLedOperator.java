/*
 * Uses the display backlight as a testable LED by writing the system screen brightness through
 * ScreenBrightnessUtiles. init() records the user's brightness and mode and fills any missing
 * range limit from a sysfs node or a built-in default. open() switches the mode to 0 and sets
 * maximum brightness. updateVal() changes brightness only while open, and close() restores the
 * recorded brightness and mode.
 */
package com.miui.cit.led;

import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.exception.ReadNodeFailException;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.ScreenBrightnessUtiles;

public class ScreenLedOperator extends BaseLedOperator {

    private static final String TAG = "ScreenLedOperator";
    private static final String DEFAULT_MAX_BRIGHTNESS_NODE_PATH = "/sys/class/backlight/panel0-backlight/max_brightness";
    /**
     * Fallbacks used when the config gives no limit and the node read fails or gives nothing.
     */
    private static final int DEFAULT_MAX_BRIGHTNESS = 765;
    private static final int DEFAULT_MIN_BRIGHTNESS = 8;
    private int mInitBrightness;
    private int brightnessMode;

    public ScreenLedOperator(String deviceName, String type){
        this(deviceName, type,null, null);
    }

    public ScreenLedOperator(String deviceName, String type, Integer minBrightness, Integer maxBrightness) {
        super(deviceName, type, null, minBrightness, maxBrightness);
    }

    @Override
    protected void init() {
        // Values captured here are what close() puts back; mCurVal starts at the current real
        // brightness.
        mInitBrightness = ScreenBrightnessUtiles.getScreenBrightness(CitApplication.getApp());
        brightnessMode = ScreenBrightnessUtiles.getScreenMode(CitApplication.getApp());

        if(mBrightnessRange.getMax() == null){
            // The max node path comes from max_brightness_path in the home_led_test config,
            // falling back to the panel0 backlight node.
            Integer tempBrightness = readMaxBrightnessFromSysNode();
            mBrightnessRange.setMax(tempBrightness == null ? DEFAULT_MAX_BRIGHTNESS : tempBrightness);
        }
        if(mBrightnessRange.getMin() == null){
            mBrightnessRange.setMin(DEFAULT_MIN_BRIGHTNESS);
        }
        mCurVal = mInitBrightness;
    }

    @Override
    public void open() {
        // Only acts when closed, so a second open does not re-apply the maximum over a value set
        // through updateVal.
        if (getStatus() == 0) {
            ScreenBrightnessUtiles.setScreenMode(CitApplication.getApp(),0);
            ScreenBrightnessUtiles.saveScreenBrightness(CitApplication.getApp(), mBrightnessRange.getMax());
            mCurVal = mBrightnessRange.getMax();
            mStatus = 1;
        }
    }

    @Override
    public void close() {
        ScreenBrightnessUtiles.saveScreenBrightness(CitApplication.getApp(), mInitBrightness);
        // open() always sets mode 0, so restoring is needed only when the recorded mode was
        // different.
        if(brightnessMode != 0) {
            ScreenBrightnessUtiles.setScreenMode(CitApplication.getApp(), brightnessMode);
        }
        mCurVal = mInitBrightness;
        mStatus = 0;
    }

    @Override
    public void updateVal(int val) {
        // Values given while closed are ignored and mCurVal is left unchanged.
        if(mStatus == 1){
            ScreenBrightnessUtiles.saveScreenBrightness(CitApplication.getApp(), val);
            mCurVal = val;
        }
    }

    /**
     * Returns null for empty content, a failed read or non-numeric text, and the caller then uses
     * DEFAULT_MAX_BRIGHTNESS.
     */
    private Integer readMaxBrightnessFromSysNode(){
        Integer result = null;
        String nodePath = HomeMenuConfigManager.getInstance().getItemConfig("home_led_test")
                .getString("max_brightness_path", DEFAULT_MAX_BRIGHTNESS_NODE_PATH);
        try {
            String info = CitUtils.readSysNodeInfo(nodePath);
            if(!TextUtils.isEmpty(info)){
                result = Integer.parseInt(info);
            }
        } catch (ReadNodeFailException | NumberFormatException e) {
            CitLog.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
}
