/*
 * Common LED control through sysfs, where a torch node directory holds brightness and
 * max_brightness files. The constructor settles the brightness range, reading the maximum from the
 * node when none is given, and starts closed at three quarters of the range. open() writes the
 * current value only when closed, and close() always writes 0. updateVal() stores the value and
 * writes it only while open, so a value set while closed is used at the next open.
 */
package com.miui.cit.led;

import android.util.Log;

import com.miui.cit.exception.ReadNodeFailException;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class BaseLedOperator implements ILedOperator{

    private static final String TAG = "BaseLedOperator";
    private static final String MAX_BRIGHTNESS = "/max_brightness";
    protected static final String CLOSE_TORCH_VAL = "0";
    protected static final int DEFAULT_MAX_BRIGHTNESS = 255;
    protected static final int DEFAULT_MIN_BRIGHTNESS = 0;
    private String mName;
    private String mType;
    protected String mTorchNodePath;
    protected Range mBrightnessRange;
    protected int mStatus;
    protected int mCurVal;

    public BaseLedOperator(String name, String type) {
        this(name, type, null);
    }

    public BaseLedOperator(String name, String type, String torchNodePath) {
        this(name, type, torchNodePath, null, null);
    }

    public BaseLedOperator(String name, String type, String torchNodePath, Integer minBrightness, Integer maxBrightness) {
        mName = name;
        mType = type;
        mTorchNodePath = torchNodePath;
        mBrightnessRange = new Range(minBrightness, maxBrightness);
        // Runs from the constructor, before any subclass constructor body has set that subclass's
        // fields.
        init();
    }

    protected void init() {
        if (mBrightnessRange.getMax() == null) {
            Integer tmp = null;
            try {
                // A max_brightness that cannot be read or is not a number falls back to 255.
                tmp = Integer.parseInt(CitUtils.readSysNodeInfo(mTorchNodePath + MAX_BRIGHTNESS));
            } catch (NumberFormatException | ReadNodeFailException e) {
                CitLog.e(TAG, Log.getStackTraceString(e));
            }
            mBrightnessRange.setMax(tmp == null ? DEFAULT_MAX_BRIGHTNESS : tmp);
        }
        if (mBrightnessRange.getMin() == null) {
            mBrightnessRange.setMin(DEFAULT_MIN_BRIGHTNESS);
        }
        mStatus = CLOSED;
        // Integer math sets the start value; for example, if abs() returns 255, the start is min +
        // 191, since 765 / 4 truncates to 191.
        mCurVal = mBrightnessRange.getMin() + mBrightnessRange.abs() * 3 / 4;
    }

    @Override
    public void open() {
        // A second open() does not rewrite the value while the status is OPENED.
        if (getStatus() == CLOSED) {
            CitUtils.handleNode(mTorchNodePath + BRIGHTNESS_PATH, String.valueOf(getCurVal()));
            mStatus = OPENED;
        }
    }

    @Override
    public void close() {
        // There is no status check, so 0 is written even when the LED is already closed.
        CitUtils.handleNode(mTorchNodePath + BRIGHTNESS_PATH, CLOSE_TORCH_VAL);
        mStatus = CLOSED;
    }

    @Override
    public void updateVal(int val) {
        Log.d(TAG, "updateVal: " + val);
        // The value is kept even while closed so that the next open() writes it.
        mCurVal = val;
        if (getStatus() == OPENED) {
            CitUtils.handleNode(mTorchNodePath + BRIGHTNESS_PATH, String.valueOf(val));
        }
    }

    @Override
    public Range getBrightnessRange() {
        return mBrightnessRange;
    }

    @Override
    public int getCurVal() {
        return mCurVal;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getType() {
        return mType;
    }

}
